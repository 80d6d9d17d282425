/*
 * An add_to_playlist event with string fields for the added group, its source group, its
 * destination group, a status and a position.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.playlist

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class AddToPlaylistEvent : BaseDataLogEvent() {
    override val event_name = "add_to_playlist"
    /**
     * All fields start empty, and callers assign them after construction.
     */
    var group_id: String = ""
    var group_type: String = ""
    var from_group_id: String = ""
    var from_group_type: String = ""
    var to_group_id: String = ""
    var to_group_type: String = ""
    var status: String = ""
    var position: String = ""

    companion object
}
