/*
 * Login page log event carrying the region string under the fixed name login.
 */
package com.aldenor.android.bach.user.log

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class LoginPageEvent(val region: String) : BaseDataLogEvent() {
    override val event_name: String = "login"
}
