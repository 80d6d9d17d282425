/*
 * Describes a "video_over" analytics event as public mutable fields that callers fill in before
 * handing the object on.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.vibe

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent
import com.aldenor.android.common.AppUtil

class VideoOverEvent2: BaseDataLogEvent() {
    override val event_name = "video_over"
    var group_id = ""
    var group_type: String = ""
    var position: String = ""
    var from_group_id: String = ""
    var from_group_type: String = ""
    var play_action_type: String = ""
    var track_id: String = ""
    /**
     * Set once when the object is built, so it records creation time rather than the moment the
     * event is sent.
     */
    var local_timestamp : Long = java.lang.System.currentTimeMillis()
    /**
     * Also evaluated only at construction: a network type of 1 becomes "wifi", any other value
     * "others".
     */
    var net_type : String = if (AppUtil.getActiveNetworkType() == 1) "wifi" else "others"
    var duration : Long = 0
    var duration_pct : Float = 0f
    var video_over_status : String = ""
}
