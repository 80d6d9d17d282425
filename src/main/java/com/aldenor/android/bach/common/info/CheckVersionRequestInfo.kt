/*
 * Holds the app and version fields for a version check request; its id comes unchanged from
 * BaseInfo.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class CheckVersionRequestInfo : BaseInfo {
    var updateVersionCode: String = ""
    var appName: String = ""
    var versionCode: String = ""
    var versionName: String = ""

    override fun getInfoId(): String {
        return super.getInfoId()
    }
}
