/*
 * Carries the artist list returned by AccountApi.artistList; the list starts empty.
 */
package com.aldenor.android.bach.mymusic.net

import com.aldenor.android.bach.common.info.ArtistInfo
import com.aldenor.android.common.net.BaseResponse

class ArtistListResponse : BaseResponse() {
    var artists: ArrayList<ArtistInfo> = ArrayList()
}
