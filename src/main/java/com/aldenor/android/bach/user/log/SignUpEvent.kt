/*
 * Sign-up log event carrying the region string under the fixed name sign_up.
 */
package com.aldenor.android.bach.user.log

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class SignUpEvent(val region: String) : BaseDataLogEvent() {
    override val event_name: String = "sign_up"
}
