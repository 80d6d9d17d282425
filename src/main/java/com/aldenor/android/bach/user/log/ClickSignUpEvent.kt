/*
 * Sign-up click log event; login_platform stores the given Platform's enum name, fixed at
 * construction.
 */
package com.aldenor.android.bach.user.log

import com.aldenor.android.bach.common.Platform
import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class ClickSignUpEvent(type: Platform) : BaseDataLogEvent() {
    override val event_name: String = "click_sign_up"
    val login_platform: String = type.name
}
