/*
 * Data-log event named group_dislike, with the same five string fields as the group_like event,
 * each empty by default.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class GroupDislikeEvent : BaseDataLogEvent() {
    override val event_name: String = "group_dislike"
    var group_id: String = ""
    var group_type: String = ""
    var from_group_id: String = ""
    var from_group_type: String = ""
    var position: String = ""
}
