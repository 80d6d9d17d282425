/*
 * Response body for a channel info request, carrying one channel entity.
 */
package com.aldenor.android.bach.feed.net

import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.common.net.BaseResponse

class ChannelInfoResponse : BaseResponse() {
    var channel: ChannelEntity = ChannelEntity()
}
