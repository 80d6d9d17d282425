/*
 * Response body for one page of album search: the albums, a hasMore flag and a cursor string.
 */
package com.aldenor.android.bach.search.net

import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.common.net.BaseResponse

open class AlbumSearchResponse : BaseResponse() {
    var cursor = ""
    var hasMore = false
    var albums =  ArrayList<AlbumInfo>()
}
