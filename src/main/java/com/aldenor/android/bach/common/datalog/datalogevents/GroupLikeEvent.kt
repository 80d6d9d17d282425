/*
 * Data-log event named group_like; group, source group and position are strings that stay empty
 * unless the caller sets them.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class GroupLikeEvent : BaseDataLogEvent() {
    override val event_name: String = "group_like"
    var group_id: String = ""
    var group_type: String = ""
    var from_group_id: String = ""
    var from_group_type: String = ""
    var position: String = ""
}
