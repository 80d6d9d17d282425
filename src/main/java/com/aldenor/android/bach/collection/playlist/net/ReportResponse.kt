/*
 * Reply to report; groupType is read as a String, defaulting empty.
 */
package com.aldenor.android.bach.collection.playlist.net

import com.aldenor.android.common.net.BaseResponse

class ReportResponse : BaseResponse() {
    var groupId: String = ""
    var groupType: String = ""
}
