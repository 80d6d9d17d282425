package com.aldenor.android.bach.app.init

import android.app.Application

/**
 * Attribution. Its stand-in (com.appsflyer) needs no start: each screen reports its launch itself
 * (BaseActivity2).
 */
object AppsFlyerInit {
    fun init(application: Application) {
    }
}
