/*
 * Third-party login log event; login_platform and login_platform_status store the enum names of
 * the given Platform and Result, so Result.cancel yields "cancel".
 */
package com.aldenor.android.bach.user.log

import com.aldenor.android.bach.common.Platform
import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

// 用户点击第三方登录
class LoginThirdPartEvent(platform: Platform, val result: Result) : BaseDataLogEvent() {
    override val event_name: String = "login_third_patry"
    val login_platform: String = platform.name
    val login_platform_status: String = result.name

    enum class Result {
        success,
        cancel,
        error
    }
}
