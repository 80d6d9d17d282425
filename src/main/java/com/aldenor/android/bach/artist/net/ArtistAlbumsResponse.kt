/*
 * Response model for one page of albums: the albums, whether more exist, and this page's cursor
 * bounds.
 */
package com.aldenor.android.bach.artist.net

import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.common.net.BaseResponse

class ArtistAlbumsResponse: BaseResponse() {
    var hasMore = false

    var albums : ArrayList<AlbumInfo> = ArrayList()

    var minCursor = ""

    var maxCursor = ""
}
