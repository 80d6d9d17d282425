/*
 * An edit_playlist event whose companion factory fills every field from typed arguments, so a
 * caller gets a complete instance from one call.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.playlist

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class EditPlaylistEvent : BaseDataLogEvent() {
    var playlist_type: String = ""
    var status: String = ""
    var group_id: String = ""
    var songs_num: String = ""

    companion object {

        /**
         * The result argument goes into status, and songsNum is stored as text: 12 becomes "12".
         */
        fun create(
            groupId: String,
            playlistType: String,
            result: String,
            songsNum: Int
        ): EditPlaylistEvent {
            val event = EditPlaylistEvent()
            event.songs_num = songsNum.toString()
            event.playlist_type = playlistType
            event.group_id = groupId
            event.status = result
            return event
        }
    }

    override val event_name = "edit_playlist"
}
