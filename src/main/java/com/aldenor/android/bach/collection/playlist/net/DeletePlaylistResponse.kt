/*
 * Delete reply; deletedPlaylists starts as an empty list, not null.
 */
package com.aldenor.android.bach.collection.playlist.net

import com.aldenor.android.common.net.BaseResponse

class DeletePlaylistResponse : BaseResponse() {
    var deletedPlaylists: ArrayList<String> = arrayListOf()
}
