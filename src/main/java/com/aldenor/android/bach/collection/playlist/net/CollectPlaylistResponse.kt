/*
 * Collect reply; collectedPlaylist is a nullable Long, settable only inside the class.
 */
package com.aldenor.android.bach.collection.playlist.net

import com.aldenor.android.common.net.BaseResponse

class CollectPlaylistResponse : BaseResponse() {
    var collectedPlaylist: Long? = null
        private set
}
