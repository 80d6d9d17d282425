/*
 * A del_playlist event with playlist type, group id, position and song count, all stored as
 * strings that default to empty.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.playlist

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class DelPlaylistEvent : BaseDataLogEvent() {

    override val event_name = "del_playlist"
    var playlist_type: String = ""
    var group_id: String = ""
    var position: String = ""
    var songs_num: String = ""

    companion object
}
