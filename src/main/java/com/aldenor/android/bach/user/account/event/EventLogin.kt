package com.aldenor.android.bach.user.account.event

import com.aldenor.android.bach.common.Platform
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken

/**
 * Unless given, captcha is null, error is ErrorCode.noError() and isNew is false.
 */
data class EventLogin(val id: RequestToken, val userId: Long, val platform: Platform,  val captcha: String?=null, val error: ErrorCode = ErrorCode.noError(), val isNew:Boolean=false) {
}
