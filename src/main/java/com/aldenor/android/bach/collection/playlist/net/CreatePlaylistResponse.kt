/*
 * Create reply: playlist is null until filled, createdPlaylist defaults to an empty string.
 */
package com.aldenor.android.bach.collection.playlist.net

import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.common.net.BaseResponse

class CreatePlaylistResponse : BaseResponse() {
    var playlist: PlaylistInfo? = null
    var createdPlaylist: String = ""
}
