/*
 * Logout log event: login_platform_status is "success" for true and "canceled" otherwise, and it
 * stays reassignable.
 */
package com.aldenor.android.bach.user.log

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class LogoutEvent(success: Boolean) : BaseDataLogEvent() {
    override val event_name: String = "logout"
    var login_platform_status: String = if (success) {"success"} else {"canceled"}
}
