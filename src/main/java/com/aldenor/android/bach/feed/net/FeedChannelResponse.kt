/*
 * Response body listing the feed channels; the list defaults to empty.
 */
package com.aldenor.android.bach.feed.net

import com.aldenor.android.bach.common.info.FeedChannel
import com.aldenor.android.common.net.BaseResponse

class FeedChannelResponse : BaseResponse() {
    var channels: ArrayList<FeedChannel> = arrayListOf()
}
