/*
 * Playlist list for AccountApi.playLists, a separate type from the one getAllPlaylist returns.
 */
package com.aldenor.android.bach.mymusic.net

import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.common.net.BaseResponse

class PlaylistListResponse : BaseResponse() {
    var playlists = ArrayList<PlaylistInfo>()
}
