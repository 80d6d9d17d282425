/*
 * Describes a "video_play" analytics event with the same identifying, timestamp and network fields
 * as the video_over event, without the duration fields.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.vibe

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent
import com.aldenor.android.common.AppUtil

class VideoPlayEvent : BaseDataLogEvent() {
    override val event_name = "video_play"
    var group_id = ""
    var group_type: String = ""
    var position: String = ""
    var from_group_id: String = ""
    var from_group_type: String = ""
    var play_action_type: String = ""
    var track_id: String = ""
    /**
     * Captured when the object is created, not when it is logged.
     */
    var local_timestamp : Long = java.lang.System.currentTimeMillis()
    /**
     * A network type of 1 maps to "wifi"; anything else maps to "others".
     */
    var net_type : String = if (AppUtil.getActiveNetworkType() == 1) "wifi" else "others"
}
