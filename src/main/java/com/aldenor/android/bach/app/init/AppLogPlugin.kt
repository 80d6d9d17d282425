package com.aldenor.android.bach.app.init

import com.aldenor.android.bach.common.utils.MainHandler
import com.ss.android.common.applog.AppLog
import com.ss.android.common.applog.w

/**
 * Starts the app log (a stand-in that records events) with the app's config. Once the device id
 * is known, the SDK's config-ready callback runs, on the main thread.
 */
object AppLogPlugin {
    var config: AppLogConfig? = null
        private set

    fun start(config: AppLogConfig, callback: AppLog.e) {
        this.config = config
        MainHandler.postWithToken(Runnable {
            if (!w.b().isNullOrEmpty()) {
                callback.a()
            }
        }, "AppLogPlugin")
    }
}
