/*
 * Login success log event: region and is_sign_up are stored as given, while login_platform takes
 * the Platform enum's name.
 */
package com.aldenor.android.bach.user.log

import com.aldenor.android.bach.common.Platform
import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class LoginSuccessEvent(
    val region: String,
    platform: Platform,
    val is_sign_up: String
) : BaseDataLogEvent() {
    override val event_name: String = "login_success"
    val login_platform: String = platform.name
}
