/*
 * Data-log event named launch_detail, holding location names and ISO codes as strings that default
 * to empty.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class LaunchDetailEvent : BaseDataLogEvent() {
    override val event_name: String = "launch_detail"
    var country: String = ""
    var subdivisions: String = ""
    var subdivisions_iso: String = ""
    var city: String = ""
    var country_iso: String = ""
}
