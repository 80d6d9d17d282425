/*
 * Response body for the feed request: the base response plus the vibes, empty by default.
 */
package com.aldenor.android.bach.vibefeed.net

import com.aldenor.android.bach.common.info.VibeInfo
import com.aldenor.android.common.net.BaseResponse

class VibeFeedResponse: BaseResponse() {
    var vibes: ArrayList<VibeInfo> = arrayListOf()
}
