/*
 * Holds an app version check result: names, codes, download URL, update flags and tips, and uses
 * BaseInfo's default id.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class CheckVersionInfo : BaseInfo {
    override fun getInfoId(): String {
        return super.getInfoId()
    }

    var verbose_name: String = ""
    var real_version_name: String = ""
    var tip_version_name: String = ""
    var whats_new: String = ""

    /**
     * tip_version_code is an Int, while real_version_code and the flags are Strings.
     */
    var tip_version_code: Int = 0
    var real_version_code: String = ""
    var download_url: String = ""
    var force_update: String = ""
    var pre_download: String = ""
    var title: String = ""
    var already_download_tips: String = ""
    var pre_download_max_wait_seconds: Int = 0
    var latency: String = ""

}
