/*
 * Result of addToRecentlyPlayedList: BaseResponse fields plus a list of Long values.
 */
package com.aldenor.android.bach.mymusic.net

import com.aldenor.android.common.net.BaseResponse

class AppendTracksResponse : BaseResponse() {
    var appendTracks = ArrayList<Long>()
}
