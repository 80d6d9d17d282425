/*
 * Response body holding a share URL that defaults to empty, the track, and the normal and
 * immersion player info.
 */
package com.aldenor.android.bach.playing

import com.aldenor.android.bach.common.info.PlayerInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.common.net.BaseResponse

class PlayerInfoResponse : BaseResponse() {
    var shareUrl: String = ""
    var track: TrackInfo? = null
    var playerInfo: PlayerInfo? = null
    var immersionPlayerInfo: PlayerInfo? = null
}
