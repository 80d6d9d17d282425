package com.aldenor.android.bach.app.init

import android.app.Application
import android.util.Log

/**
 * Crash reporting and the performance monitor. No monitor SDK is in the build: a crash is logged
 * before the default handler takes it, and the monitor has nothing to start.
 */
object MonitorInit {
    fun initCrashReporting(application: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e("MonitorInit", "crash in " + thread.name, throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }

    fun initMonitor(application: Application) {
    }
}
