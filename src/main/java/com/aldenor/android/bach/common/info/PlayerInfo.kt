/*
 * Pairs a media id with its player URL info, player version and optional authorization; mediaId is
 * the info id.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class PlayerInfo : BaseInfo {
    var mediaId: String = ""
    var urlPlayerInfo: String = ""
    var playerVersion: Int = 0
    var authorization: String? = null

    override fun getInfoId(): String {
        return mediaId
    }

    override fun toString(): String {
        return "PlayerInfo(vid='$mediaId', urlPlayerInfo='$urlPlayerInfo')"
    }
}
