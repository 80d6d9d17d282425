/*
 * Holds the album list returned by AccountApi.albumList; the list starts empty.
 */
package com.aldenor.android.bach.mymusic.net

import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.common.net.BaseResponse

class AlbumListResponse : BaseResponse() {
    var albums = ArrayList<AlbumInfo>()
}
