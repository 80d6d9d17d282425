/*
 * Reply to editTracks; editPlaylistId defaults to an empty string.
 */
package com.aldenor.android.bach.collection.playlist.net

import com.aldenor.android.common.net.BaseResponse

class EditTracksResponse : BaseResponse() {
    var editPlaylistId: String = ""
}
