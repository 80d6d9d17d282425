/*
 * Response to removing collected artists; deletedArtists stays null unless it is filled.
 */
package com.aldenor.android.bach.artist.net

import com.aldenor.android.common.net.BaseResponse

class UncollectArtistResponse: BaseResponse() {
    var deletedArtists : List<Long>? = null
}
