/*
 * Data-log event named refresh with one string field, empty by default.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class RefreshEvent : BaseDataLogEvent() {
    override val event_name: String = "refresh"
    var refresh_method: String = ""
}
