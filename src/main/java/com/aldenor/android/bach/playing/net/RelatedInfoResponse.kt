/*
 * The reply to getRelatedInfo: three lists, each empty by default and each allowing null entries.
 */
package com.aldenor.android.bach.playing.net

import com.aldenor.android.bach.common.info.FeedItemInfo
import com.aldenor.android.common.net.BaseResponse

class RelatedInfoResponse : BaseResponse() {
    var artists: List<FeedItemInfo?> = arrayListOf()
    var tracks: List<FeedItemInfo?> = arrayListOf()
    var trackSets: List<FeedItemInfo?> = arrayListOf()
}
