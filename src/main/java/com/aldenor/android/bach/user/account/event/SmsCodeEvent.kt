package com.aldenor.android.bach.user.account.event

import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken

/**
 * The Int code is separate from error, which defaults to ErrorCode.success().
 */
data class SmsCodeEvent(val id: RequestToken, val code: Int, val phone: String, val captcha: String?=null, val error: ErrorCode = ErrorCode.success()) {

}
