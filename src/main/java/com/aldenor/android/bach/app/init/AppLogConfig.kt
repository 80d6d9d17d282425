package com.aldenor.android.bach.app.init

import android.content.Context
import com.aldenor.android.common.AppUtil

/**
 * What the app tells the app-log SDK and the network stack about itself, read once at start.
 */
class AppLogConfig(val context: Context) {
    val aid: Int = 1301
    val appName: String = AppUtil.applicationName
    val channel: String = AppUtil.channel
    val versionName: String = AppUtil.appVersionName
    val versionCode: Int = AppUtil.apkVersionCode
    val updateVersionCode: Int = AppUtil.updateVersionCode
}
