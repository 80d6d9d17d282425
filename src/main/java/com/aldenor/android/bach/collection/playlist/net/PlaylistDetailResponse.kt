/*
 * Reply to getPlaylistDetail; every field has a non-null default, so missing values read as false,
 * empty, or a blank PlaylistInfo.
 */
package com.aldenor.android.bach.collection.playlist.net

import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.common.net.BaseResponse

class PlaylistDetailResponse : BaseResponse() {
    var hasMore: Boolean = false
    var playlist: PlaylistInfo = PlaylistInfo()
    var tracks: ArrayList<TrackInfo> = arrayListOf()
    var maxCursor: String = ""
    var shareUrl: String = ""
}
