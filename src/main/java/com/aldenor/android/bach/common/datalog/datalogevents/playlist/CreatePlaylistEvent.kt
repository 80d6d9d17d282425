/*
 * A create_playlist event whose playlist type, status, position and group id are strings that stay
 * empty until a caller assigns them.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.playlist

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class CreatePlaylistEvent: BaseDataLogEvent() {
    var playlist_type: String = ""
    var status: String = ""
    var position: String = ""
    var group_id: String = ""

    override val event_name = "create_playlist"
}
