/*
 * Response body for feed and daily-mix requests, holding a page of items plus paging cursors.
 */
package com.aldenor.android.bach.feed.net

import com.aldenor.android.bach.common.info.FeedItemInfo
import com.aldenor.android.common.net.BaseResponse

class FeedListResponse : BaseResponse() {
    var items: ArrayList<FeedItemInfo> = arrayListOf()

    var hasMore: Boolean = false

    var minCusor: Int = 0

    var maxCusor: Int = 0
}
