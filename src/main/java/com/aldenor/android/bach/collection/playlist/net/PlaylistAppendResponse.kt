/*
 * Reply to addTrackToPlaylist; appendedTracks defaults to an empty list.
 */
package com.aldenor.android.bach.collection.playlist.net

import com.aldenor.android.common.net.BaseResponse

class PlaylistAppendResponse : BaseResponse() {
    var appendedTracks: ArrayList<String> = arrayListOf()
}
