/*
 * Data-log event named push_click, recording a push rule, a group and a click position.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class PushClickEvent : BaseDataLogEvent() {
    override val event_name: String = "push_click"
    var rule_id: String = ""
    var group_id: String = ""
    var group_type: String = ""
    var click_position: String = ""
}
