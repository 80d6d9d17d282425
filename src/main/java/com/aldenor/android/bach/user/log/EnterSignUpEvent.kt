/*
 * Log event with only the fixed name enter_sign_up and no other properties.
 */
package com.aldenor.android.bach.user.log

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

// 用户进入注册页
class EnterSignUpEvent : BaseDataLogEvent() {
    override val event_name: String = "enter_sign_up"
}
