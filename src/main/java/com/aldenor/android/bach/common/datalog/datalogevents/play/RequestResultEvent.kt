/*
 * Log event for the outcome of a request about a group and its source group. group_type starts as
 * the None label until it is set.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.play

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent
import com.aldenor.android.common.router.GroupType

class RequestResultEvent : BaseDataLogEvent() {
    override val event_name: String = "request_result"
    var group_id: String = ""
    var group_type: String = GroupType.None.label
    var from_group_id: String = ""
    var from_group_type: String = ""
    var request_result_status: String = "" // 请求结果的状态
}
