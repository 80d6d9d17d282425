/*
 * Collect-album reply; collectedAlbum holds a Long, zero until set.
 */
package com.aldenor.android.bach.collection.album.net

import com.aldenor.android.common.net.BaseResponse

class CollectAlbumResponse:BaseResponse() {
    var collectedAlbum:Long = 0
}
