/*
 * Response to collecting an artist; collectedArtist is a Long that defaults to zero.
 */
package com.aldenor.android.bach.artist.net

import com.aldenor.android.common.net.BaseResponse

class CollectArtistResponse: BaseResponse() {
    var collectedArtist: Long = 0
}
