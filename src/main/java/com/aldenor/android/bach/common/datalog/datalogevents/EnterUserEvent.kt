/*
 * Logs the opening of a user page; empty from-group and position fields may be filled in by the
 * scene logger.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class EnterUserEvent : BaseDataLogEvent() {
    override val event_name: String = "enter_user"

    var from_group_id: String = ""
    var from_group_type: String = ""
    var position: String = ""
    var on_user_id: String = ""
}
