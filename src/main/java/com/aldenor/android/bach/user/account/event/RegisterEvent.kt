/*
 * Registration outcome keyed by its request token; captcha may be null, and error has no default.
 */
package com.aldenor.android.bach.user.account.event

import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken

data class RegisterEvent(val id: RequestToken, val userId: Long, val phone: String, val captcha: String?, val error:ErrorCode) {
}
