/*
 * Handles the phone-entry step. requestAuthCode asks AccountManager for a quick-login SMS code and
 * keeps the token, and the SmsCodeEvent handler routes the matching reply to the view. Bus
 * registration lasts from onCreate to onDestroy.
 */
package com.aldenor.android.bach.user.account

import android.content.Context
import android.os.Bundle
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.user.account.event.SmsCodeEvent
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.MvpView
import com.ss.android.messagebus.Subscriber

class RegisterPresenter (context: Context, private val registerView: RegisterFragment): BasePresenter<MvpView>(context) {
    private var quickLoginCall: RequestToken? = null
    private var phoneNumber: String = ""

    /**
     * Sent in the argument position PasswordPresenter uses for its captcha; clearAuthCode empties
     * it.
     */
    var authCode: String = ""

    override fun onCreate(bundle: Bundle?, saveInstance: Bundle?) {
        super.onCreate(bundle, saveInstance)
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    fun clearAuthCode() {
        authCode = ""
    }

    fun requestAuthCode(authCodePhone: String) {
        phoneNumber = authCodePhone
        registerView.startLoading()
        // startLoading runs before the request, and the handler for the matching event calls
        // stopLoading.
        quickLoginCall = AccountManager.requestSmsCode(phoneNumber, authCode, UserAction.QUICK_LOGIN)
    }

    @Subscriber
    fun onEvent(event: SmsCodeEvent) {
        if (event.id == quickLoginCall) {
            registerView.stopLoading()
            // A non-empty captcha takes precedence over any error code. Otherwise success opens
            // set password, an already registered number opens password input, and any other error
            // is shown as a toast.
            if (event.captcha != null && event.captcha!!.isNotEmpty()) {
                registerView.showCaptchaDialog(event.captcha!!)
            } else if (event.error == ErrorCode.success()) {
                registerView.goToSetPassword(event.phone)
            } else if (event.error == ErrorCode.getUserMobileHasRegister()) {
                registerView.goToInputPassword(event.phone)
            } else {
                ToastUtil.showMessage(event.error.message)
            }
        }
    }

}
