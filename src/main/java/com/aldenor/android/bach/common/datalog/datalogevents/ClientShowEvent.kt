/*
 * Carries the fields of a client_show log event; when left empty, the group, from-group and
 * position fields may be filled in by the scene logger.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class ClientShowEvent : BaseDataLogEvent() {
    companion object {
        private var i = 0
    }

    override val event_name: String = "client_show"

    var position: String = ""
    var group_id: String = ""
    var group_type: String = ""
    var from_group_id: String = ""
    var from_group_type: String = ""

    var duration: Long = 0

    var max_duration: Long = 0
}
