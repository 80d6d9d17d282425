/*
 * An add_to_current_playlist event that carries the added group and the group it came from, as id
 * and type strings that start empty.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.playlist

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class AddToCurrentPlaylistEvent: BaseDataLogEvent() {
    var group_id: String = ""
    var group_type: String = ""
    var from_group_id: String = ""
    var from_group_type: String = ""

    override val event_name = "add_to_current_playlist"
}
