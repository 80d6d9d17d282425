package com.aldenor.android.bach.user.account.event

import com.aldenor.android.bach.common.Platform
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken

/**
 * Unless given, captcha is null, error is ErrorCode.success() and isNew is false.
 */
data class LoginEvent(val id: RequestToken, val userId: Long, val platform: Platform,  val captcha: String?=null, val error: ErrorCode = ErrorCode.success(), val isNew:Boolean=false) {
}
