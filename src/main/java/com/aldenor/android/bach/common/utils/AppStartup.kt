package com.aldenor.android.bach.common.utils

import android.os.SystemClock

/**
 * Marks the end of the application's own start (called from BachApplication.onCreate).
 */
object AppStartup {
    var appCreatedAt = 0L
        private set

    fun onAppCreate() {
        appCreatedAt = SystemClock.elapsedRealtime()
    }
}
