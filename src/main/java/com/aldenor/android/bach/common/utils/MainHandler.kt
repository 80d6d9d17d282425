package com.aldenor.android.bach.common.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Handler on the main looper whose posts carry a token, so removing callbacks with the same token
 * cancels every runnable posted with it.
 */
object MainHandler : Handler(Looper.getMainLooper()) {
    fun postWithToken(runnable: Runnable, token: Any) {
        this.postWithTokenDelayed(runnable, token, 0L)
    }

    fun postWithTokenDelayed(runnable: Runnable, token: Any, delayMillis: Long) {
        this.postAtTime(runnable, token, SystemClock.uptimeMillis() + delayMillis)
    }

    fun cancelWithToken(token: Any) {
        this.removeCallbacksAndMessages(token)
    }
}
