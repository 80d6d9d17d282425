/*
 * Data-log event named group_del, carrying the group, its source group and position as strings,
 * each empty by default.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class GroupDelEvent : BaseDataLogEvent() {
    override val event_name: String = "group_del"
    var group_id: String = ""
    var group_type: String = ""
    var from_group_id: String = ""
    var from_group_type: String = ""
    var position: String = ""
}
