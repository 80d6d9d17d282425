/*
 * Response body for one page of artist search: the artists, a hasMore flag and a cursor string.
 */
package com.aldenor.android.bach.search.net

import com.aldenor.android.bach.common.info.ArtistInfo
import com.aldenor.android.common.net.BaseResponse

open class ArtistSearchResponse : BaseResponse() {
    var cursor = ""
    var hasMore = false
    var artists =  ArrayList<ArtistInfo>()
}
