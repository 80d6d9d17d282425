/*
 * Extends BaseListener with a login result callback carrying the user id, whether the user is new,
 * the platform and the error, plus a LoginViewModel hand-off.
 */
package com.aldenor.android.bach.user.account.listener

import com.aldenor.android.bach.common.Platform
import com.aldenor.android.bach.user.account.LoginViewModel
import com.aldenor.android.common.ErrorCode

interface LoginListener: BaseListener {

    fun onLogin(userId: Long, isNew:Boolean, platform: Platform, error: ErrorCode)

    fun onLoginUi(loginViewModel: LoginViewModel)
}
