/*
 * Response body for the artist list request; adds artists to BaseResponse.
 */
package com.aldenor.android.bach.tastebuilder.net

import com.aldenor.android.common.net.BaseResponse

class ArtistListResponse : BaseResponse() {
    var artists: ArrayList<BoostArtist> = arrayListOf()
}
