/*
 * Drives password login for LoginFragment. onCreate reads the phone account and region from the
 * arguments bundle and registers on the event bus, and onDestroy unregisters. login logs a page
 * event, starts a request and keeps its token. onEvent then acts only on the LoginEvent carrying
 * that token, choosing a reaction on the fragment from the error code.
 */
package com.aldenor.android.bach.user.account

import android.content.Context
import android.os.Bundle
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.user.account.event.LoginEvent
import com.aldenor.android.bach.user.log.LoginPageEvent
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.MvpView
import com.ss.android.messagebus.Subscriber

class LoginPresenter(context: Context, view: LoginFragment) : BasePresenter<MvpView>(context) {
    private val view: LoginFragment = view
    var phoneNumber: String = ""
        private set
    var regionCode: String = ""
        private set
    var sourceTag: String = ""

    override fun onCreate(bundle: Bundle?, persistentState: Bundle?) {
        super.onCreate(bundle, persistentState)

        this.phoneNumber = bundle?.getString("PHONE_ACCOUNT") ?: ""
        this.regionCode = bundle?.getString("PHONE_REGION") ?: ""

        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    fun login(phoneNumber: String, password: String) {
        eventLog.logEvent(
            LoginPageEvent(
                regionCode
            )
        )
        // Each call replaces the kept token, so a result from an earlier, still pending attempt is
        // ignored afterwards.
        this.requestId = AccountManager.loginWithPassword(phoneNumber, password, sourceTag)
    }

    private var requestId: RequestToken? = null

    @Subscriber
    fun onEvent(event: LoginEvent) {
        // The null check means no event is handled before login has been called at least once.
        if (this.requestId != null && event.id == this.requestId) {
            val code = event.error
            // Wrong-password codes offer password retrieval, and the three captcha codes show the
            // captcha carried by the event. Success finishes login, and any other code is shown as
            // a toast with its message.
            if (code == ErrorCode.getUserWrongPassword() || code == ErrorCode.getUserPasswordErrorTryRetrievePassword()) {
                this.view.showRetrievePasswordDialog()
            } else if (code == ErrorCode.getUserNeedCaptcha() || code == ErrorCode.getUserWrongCaptcha() || code == ErrorCode.getUserInvalidCaptcha()) {
                this.view.showCaptchaDialog(event.captcha!!)
            } else if (code == ErrorCode.success()) {
                this.view.finishLogin()
            } else {
                ToastUtil.showMessage(event.error.message)
            }
        }
    }
}
