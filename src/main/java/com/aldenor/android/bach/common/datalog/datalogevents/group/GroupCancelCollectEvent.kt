/*
 * Log event for cancelling a group collection; every field starts empty and is mutable, so the
 * group, source and position values come from the caller after construction.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.group

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class GroupCancelCollectEvent : BaseDataLogEvent() {
    override val event_name: String = "group_cancel_collect"

    /**
     * 收藏的group id
     */
    var group_id: String = ""

    /**
     * 收藏的group type
     */
    var group_type: String = ""

    /**
     * GroupEvent协议字段。当应用内跳转时，填充源歌单id
     */
    var from_group_id: String = ""

    /**
     * GroupEvent协议字段。当应用内跳转时，填充源歌单类型
     */
    var from_group_type: String = ""

    /**
     * position of collect button
     */
    var position: String = ""
}
