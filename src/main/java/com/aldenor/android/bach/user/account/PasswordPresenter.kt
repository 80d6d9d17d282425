/*
 * Drives the set-password screen for three flows: reset password, register and quick login. The
 * flow is chosen in onCreate from the SET_PASSWORD_TYPE bundle string. Submit and resend calls
 * start requests through AccountManager, keep the returned RequestToken, and clear any captcha
 * after each send so it is used once. Results come back as message-bus events, and each handler
 * acts only on the event whose id equals the stored token. It then updates passwordFragment with
 * loading, countdown, dialogs, toasts or finishing the host. Bus registration lasts from onCreate
 * to onDestroy.
 */
package com.aldenor.android.bach.user.account

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.SystemClock
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.AlertDialog2
import com.aldenor.android.bach.user.account.event.RegisterEvent
import com.aldenor.android.bach.user.account.event.ResetPasswordEvent
import com.aldenor.android.bach.user.account.event.SmsCodeEvent
import com.aldenor.android.bach.user.log.SignUpIdentifyEvent
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.MvpView
import com.bytedance.common.utility.f
import com.ss.android.messagebus.Subscriber

class PasswordPresenter(context: Context, private val passwordFragment: PasswordFragment) : BasePresenter<MvpView>(context) {
    /**
     * Tokens identify this presenter's pending requests. registerAccount also stores its token in
     * quickLoginCall, so onEvent(RegisterEvent) handles both register and quick-login replies.
     */
    private var sendCodeCall: RequestToken? = null
    private var quickLoginCall: RequestToken? = null
    private var resetPasswordCall: RequestToken? = null
    /**
     * Captcha entered by the user; it is attached to the next request and then reset to empty by
     * setCaptcha(true, "").
     */
    private var captcha: String = ""
    private var phoneRegion: String = ""
    private var authCode: String = ""

    var phoneAccount: String = ""
    var action: UserAction? = null

    // sign up identify start time
    private var registerCount = 0
    /**
     * Starts at construction time, so the first registerAccount measures the seconds since the
     * presenter was created.
     */
    private var lastRegisterTime = SystemClock.elapsedRealtime()

    override fun onCreate(bundle: Bundle?, saveInstance: Bundle?) {
        super.onCreate(bundle, saveInstance)
        EventBusHelper.register(this)
        // A null bundle or a missing key leaves these fields empty.
        phoneAccount = bundle?.getString("PHONE_ACCOUNT") ?: ""
        phoneRegion = bundle?.getString("PHONE_REGION") ?: ""
        val stringValue = bundle?.getString("SET_PASSWORD_TYPE") ?: ""

        // Anything other than the exact RESET_PASSWORD or REGISTER enum name, including an empty
        // string, falls back to QUICK_LOGIN.
        action = when (stringValue) {
            UserAction.RESET_PASSWORD.name -> {
                UserAction.RESET_PASSWORD
            }
            UserAction.REGISTER.name -> {
                UserAction.REGISTER
            }
            else -> {
                 UserAction.QUICK_LOGIN
            }
        }
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    fun onResendClick() {
        passwordFragment.toggleCountDown(false)
        passwordFragment.initPhoneNumberHint()
        passwordFragment.onAuthCodeSent()
        // Only the reset flow requests a new SMS code here. Every non-null action still updates
        // the title, and a null action skips both steps.
        action?.let { actionTheme ->
            if (action == UserAction.RESET_PASSWORD) {
                requestAuthCode(phoneAccount, actionTheme)
            }
            passwordFragment.updateTitle(actionTheme)
        }
    }

    fun requestAuthCode(authCodeContent: String, actionTheme: UserAction) {
        sendCodeCall = AccountManager.requestSmsCode(authCodeContent, captcha, actionTheme)
        // Clearing after the call means a captcha is sent with at most one request.
        setCaptcha(true, "")
    }

    fun showPasswordInput() {
        passwordFragment.cancelCountDown()
        passwordFragment.toggleCountDownStatus(true)
    }

    fun submitPassword(phoneNumber: String, authCode: String, password: String) {
        // A null action ignores the submit. Quick login uses only the phone number and the code,
        // not the password.
        action?.let {
            when (it) {
                UserAction.REGISTER -> {
                    registerAccount(phoneNumber, authCode, password)
                }
                UserAction.RESET_PASSWORD -> {
                    resetPassword(phoneNumber, authCode, password)
                }
                UserAction.QUICK_LOGIN -> {
                    quickLogin(phoneNumber, authCode)
                }
                else -> {}
            }
        }
    }

    fun quickLogin(phoneNumber: String, code: String) {
        f.c(logTag, "quickLogin, phoneNumber:$phoneNumber")
        quickLoginCall = AccountManager.loginWithPhoneCode(phoneNumber, code, captcha)
        setCaptcha(true, "")
    }

    fun registerAccount(phoneNumber: String, code: String, pass: String) {
        f.c(logTag, "registerAccount, phoneNumber:$phoneNumber")

        //handling sign up identify start
        registerCount ++
        val duration = (SystemClock.elapsedRealtime() - lastRegisterTime) / 1000L;

        // Reset after measuring, so each duration covers the interval since the previous attempt,
        // and registerCount counts attempts within this presenter.
        lastRegisterTime = SystemClock.elapsedRealtime();
        val event = SignUpIdentifyEvent(phoneRegion, registerCount, duration)
        eventLog.logEvent(event)
        //handling sign up identify end

        quickLoginCall = AccountManager.registerByPhone(phoneNumber, code, pass, captcha)
        setCaptcha(true, "")
    }

    fun resetPassword(phoneNumber: String, code: String, password: String) {
        f.c(logTag, "resetPassword,  phoneNumber:$phoneNumber")
        resetPasswordCall = AccountManager.resetPassword(phoneNumber, code, password, captcha)
        setCaptcha(true, "")
    }

    fun saveAuthCode(cache: String) {
        authCode = cache
    }

    fun setCaptcha(clear: Boolean, value: String) {
        if (clear) {
            captcha = ""
        } else {
            captcha = value
        }
    }

    @Subscriber
    fun onEvent(event: SmsCodeEvent) {
        // Tokens from other requests or presenters are ignored.
        if (event.id == sendCodeCall) {
            passwordFragment.stopLoading()
            // An error only shows a toast. Success with a captcha shows the captcha dialog and
            // switches to password input. Plain success does nothing beyond stopping the loading
            // state.
            if (event.error != ErrorCode.success()) {
                ToastUtil.showMessage(event.error.message)
            } else if (event.captcha != null) {
                passwordFragment.showCaptchaDialog(event.captcha!!)
                showPasswordInput()
            }
        }
    }

    @Subscriber
    fun onEvent(event: RegisterEvent) {
        if (event.id == quickLoginCall) {
            passwordFragment.stopLoading()
            // Branches compare the event error against the ErrorCode values. A wrong SMS code
            // shows a dismiss-only dialog and leaves the screen open.
            when (event.error) {
                ErrorCode.getUserWrongSmsCode() -> {
                    val content = getContext().resources.getString(R.string.phone_set_password_wrong_code_message)
                    android.app.AlertDialog.Builder(getContext()).setMessage(content)
                            .setPositiveButton(R.string.phone_set_password_error_dialog_ok,
                                    DialogInterface.OnClickListener { di, _ -> di?.dismiss() }).show()


                }
                ErrorCode.getUserNeedCaptcha() -> {
                    passwordFragment.showCaptchaDialog(event.captcha!!)
                }
                ErrorCode.success() -> {
                    passwordFragment.finishHost(event.userId)
                }
                else -> {
                    ToastUtil.showMessage(event.error.message)
                }
            }
        }
    }

    @Subscriber
    fun onEvent(event: ResetPasswordEvent) {
        // The null check stops an event with a null id from matching before any reset request has
        // been stored.
        if (resetPasswordCall != null && resetPasswordCall == event.id) {
            passwordFragment.stopLoading()
            // Loading and the countdown are stopped before branching, so each outcome below starts
            // from a cancelled countdown.
            passwordFragment.cancelCountDown()

            when (event.error) {
                ErrorCode.getUserWrongSmsCode() -> {
                    passwordFragment.toggleCountDown(false)
                    val content = getContext().resources.getString(R.string.phone_set_password_wrong_code_message)
                    android.app.AlertDialog.Builder(getContext()).setMessage(content)
                            .setPositiveButton(R.string.phone_set_password_error_dialog_ok,
                                    DialogInterface.OnClickListener { di, _ -> di?.dismiss() })
                            .show()
                }
                ErrorCode.getUserInvalidCaptcha(), ErrorCode.getUserNeedCaptcha() -> {
                    passwordFragment.toggleCountDown(false)
                    passwordFragment.showCaptchaDialog(event.captcha!!)
                }
                ErrorCode.success() -> {
                    passwordFragment.toggleCountDown(false)
                    passwordFragment.finishHost(event.userId)
                }
                else -> {
                    // Only unclassified errors call toggleCountDown(true); the wrong-code, captcha
                    // and success outcomes pass false.
                    passwordFragment.toggleCountDown(true)
                    ToastUtil.showMessage(event.error.message)
                }
            }
        }
    }
}
