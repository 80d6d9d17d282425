package com.aldenor.android.bach.app.init

import android.app.Application

/**
 * The debug tools of debuggable builds. Nothing here is started at process start: the debug
 * screens open on demand and the splash sets up the event sender.
 */
object DebugToolsInit {
    fun init(application: Application) {
    }
}
