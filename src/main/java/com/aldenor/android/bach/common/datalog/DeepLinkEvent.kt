/*
 * Builds a deeplink_launch event. The Uri is stored as its string, a null ref or status becomes
 * empty, and a status is stored as its enum name, such as "failed".
 */
package com.aldenor.android.bach.common.datalog

import android.net.Uri
import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class DeepLinkEvent(uri: Uri, ref: String?, status: Status? = null) : BaseDataLogEvent() {
    override val event_name = "deeplink_launch"
    val deeplink_url = "$uri"
    val launch_status = status?.name ?: ""
    val ref = ref ?: ""

    enum class Status {
        success,
        failed,
        ;
    }
}
