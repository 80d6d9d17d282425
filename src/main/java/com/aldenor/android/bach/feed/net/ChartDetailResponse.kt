/*
 * Response body for a chart detail request, carrying chart metadata, one page of tracks, a paging
 * flag and cursor, and a share link.
 */
package com.aldenor.android.bach.feed.net

import com.aldenor.android.bach.common.info.ChartInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.common.net.BaseResponse

class ChartDetailResponse: BaseResponse() {
    var hasMore: Boolean = false

    var chart: ChartInfo = ChartInfo()

    var tracks: ArrayList<TrackInfo> = arrayListOf()

    var maxCursor: String = ""

    var shareUrl: String = ""
}
