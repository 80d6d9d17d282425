/*
 * Reply to unCollectPlayList; ids are nullable Longs, settable only internally.
 */
package com.aldenor.android.bach.collection.playlist.net

import com.aldenor.android.common.net.BaseResponse

class UnCollectPlaylistResponse : BaseResponse() {
    var deletedPlaylists: List<Long>? = null
        private set
}
