/*
 * Data-log event named group_click; every field is a mutable String that starts empty until the
 * caller sets it.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class GroupClickEvent : BaseDataLogEvent() {
    override val event_name: String = "group_click"
    var group_id: String = ""
    var group_type: String = ""
    var position: String = ""
    var from_group_id: String = ""
    var from_group_type: String = ""
    var click_pos: String = ""

    companion object
}
