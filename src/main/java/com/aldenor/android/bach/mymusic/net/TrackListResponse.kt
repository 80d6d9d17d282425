/*
 * Track list for AccountApi.trackList: the same shape as RecentlyPlayedResponse, but a separate
 * type.
 */
package com.aldenor.android.bach.mymusic.net

import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.common.net.BaseResponse

class TrackListResponse : BaseResponse() {
    var tracks: ArrayList<TrackInfo> = ArrayList()
}
