/*
 * Carries a video id, its player URL info string and a decrypt key.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class DownloadPlayerInfo : BaseInfo {
    var vid: String = ""
    var urlPlayerInfo: String = ""
    var decryptKey: String = ""

    /**
     * Leaves decryptKey out of the printed text.
     */
    override fun toString(): String {
        return "DownloadPlayerInfo(vid='$vid', urlPlayerInfo='$urlPlayerInfo')"
    }

    override fun getInfoId(): String {
        return super.getInfoId()
    }

}
