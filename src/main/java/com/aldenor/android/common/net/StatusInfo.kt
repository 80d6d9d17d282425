/*
 * Status details that BaseResponse reads for its message and id.
 */
package com.aldenor.android.common.net

import com.aldenor.android.common.BaseInfo

class StatusInfo : BaseInfo {
    var now: Long = 0L
    var statusMsg: String = ""
    var logId: String = ""
}
