/*
 * Log event for collecting a group, with the same mutable empty-string fields as the cancel event
 * plus an integer is_favorite that stays 0 unless the caller sets it.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.group

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class GroupCollectEvent : BaseDataLogEvent() {
    override val event_name: String = "group_collect"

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

    var is_favorite: Int = 0
}
