/*
 * Response for one page of track search: the tracks, the best-matching artists, a hasMore flag and
 * a cursor string.
 */
package com.aldenor.android.bach.search.net

import com.aldenor.android.bach.common.info.ArtistInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.common.net.BaseResponse

open class TrackSearchResponse : BaseResponse() {
    var cursor = ""
    var hasMore = false
    var tracks =  ArrayList<TrackInfo>()
    var bestMatchArtists =  ArrayList<ArtistInfo>()
}
