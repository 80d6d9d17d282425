package com.aldenor.android.bach.app.init

import android.app.Application

/**
 * The app-log session: its stand-in logs each activity's resume and pause itself (MvpActivity),
 * so there is no session to open here.
 */
object SessionInit {
    fun init(application: Application) {
    }
}
