/*
 * Reply to updatePlaylist; updatedPlaylist defaults to an empty string.
 */
package com.aldenor.android.bach.collection.playlist.net

import com.aldenor.android.common.net.BaseResponse

class UpdatePlaylistResponse : BaseResponse() {
    var updatedPlaylist: String = ""
}
