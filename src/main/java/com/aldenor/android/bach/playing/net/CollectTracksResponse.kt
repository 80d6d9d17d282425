/*
 * The reply to PlayingApi.collectTracks; the list is empty unless the reply fills it.
 */
package com.aldenor.android.bach.playing.net

import com.aldenor.android.common.net.BaseResponse

class CollectTracksResponse : BaseResponse() {
    var collectedTracks: List<Long> = arrayListOf()
}
