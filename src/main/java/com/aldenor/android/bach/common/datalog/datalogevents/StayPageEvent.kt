/*
 * Data-log event named stay_page; stay_time is its only Long and starts at 0L, while every other
 * field is an empty string.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class StayPageEvent : BaseDataLogEvent() {
    override val event_name: String = "stay_page"
    var position: String = ""
    var group_id: String = ""
    var group_type: String = ""
    var from_group_id: String = ""
    var from_group_type: String = ""
    var stay_time: Long = 0L

    companion object
}
