/*
 * Reply to getAllPlaylist; playlists defaults to an empty list rather than null.
 */
package com.aldenor.android.bach.collection.playlist.net

import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.common.net.BaseResponse

class PlaylistListResponse : BaseResponse() {
    var playlists: ArrayList<PlaylistInfo> = arrayListOf()
}
