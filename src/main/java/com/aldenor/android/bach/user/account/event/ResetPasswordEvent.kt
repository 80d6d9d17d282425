package com.aldenor.android.bach.user.account.event

import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken

/**
 * Unless given, captcha is null and error is ErrorCode.success().
 */
data class ResetPasswordEvent(val id: RequestToken, val userId: Long, val phone: String, val captcha: String?=null, val error: ErrorCode = ErrorCode.success()) {
}
