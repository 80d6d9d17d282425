/*
 * Album detail reply holding album info, its tracks and a share URL; tracks and URL start empty.
 */
package com.aldenor.android.bach.collection.album.net

import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.common.net.BaseResponse

/**
 *@descr: 专辑详情接口的response
 */

class AlbumDetailResponse:BaseResponse() {
    var albumInfo = AlbumInfo()
    var tracks = arrayListOf<TrackInfo>()
    var shareUrl = ""
}
