/*
 * A remove_from_playlist event whose create factory sets the group id, group type and status. It
 * leaves the source-group fields empty and position at its default.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.playlist

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent
import com.aldenor.android.common.router.PageType

class RemoveFromPlaylistEvent: BaseDataLogEvent() {
    var group_id: String = ""
    var group_type: String = ""
    var from_group_id: String = ""
    var from_group_type: String = ""
    var status: String = ""
    /**
     * Unlike the other string fields, position defaults to PageType.List.label rather than empty,
     * so instances made by create report that label unless a caller reassigns it.
     */
    var position: String = PageType.List.label

    companion object {

        fun create(
            groupId: String,
            groupType: String,
            result: String
        ): RemoveFromPlaylistEvent {
            val event = RemoveFromPlaylistEvent()
            event.group_id = groupId
            event.group_type = groupType
            event.status = result
            return event
        }
    }

    override val event_name = "remove_from_playlist"
}
