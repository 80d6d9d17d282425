/*
 * Paged hot-track response: the tracks, whether more exist, and the cursors bounding this page;
 * each field starts empty or false.
 */
package com.aldenor.android.bach.artist.net

import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.common.net.BaseResponse

class ArtistHotTracksResponse: BaseResponse() {
    var hotTracks : ArrayList<TrackInfo> = ArrayList()

    var hasMore = false

    var minCursor = ""

    var maxCursor = ""
}
