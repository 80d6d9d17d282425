/*
 * Drives a phone verification step that takes an SMS code and, unless the presenter's action is
 * QUICK_LOGIN, a new password of 6 to 20 characters. Each edit re-runs validateInput in silent
 * mode, which only enables or disables the submit button. A click runs it with toasts, and a valid
 * result goes to presenter.submitPassword. A 60-second CountDownTimer drives the resend label.
 * countingDown and countDownPaused let onStop cancel the timer and onStart restart it. A captcha
 * dialog, when shown, stores the answer in the presenter and clicks submit again.
 */
package com.aldenor.android.bach.user.account

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.Platform
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.user.account.listener.LoginListener
import com.aldenor.android.bach.user.widget.CaptchaDialog
import com.aldenor.android.bach.user.widget.LoadingButton
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpPresenter
import com.bytedance.common.utility.Logger
import kotlinx.android.synthetic.main.fragemtn_password.*
import kotlin.math.roundToInt

class PasswordFragment : BaseFragment<PasswordPresenter>(PageRegistry.passwordPage), LoginListener {
    /**
     * Runs for 60 s and ticks every second; on finish it clears countingDown and asks the
     * presenter to show the password input.
     */
    private val countDownHelper = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            countingDown = false
            Logger.info(logTag, "setCountDownTimer, onSuccess, onSuccess")
            presenter.showPasswordInput()
        }

        override fun onTick(remains: Long) {
            // Ticks can arrive after the view is destroyed, and the synthetic tvCountDown lookup
            // needs a live view.
            if (view == null) {
                return
            }
            // Rounds to the nearest second, so 59,400 ms remaining shows 59 and 59,600 ms shows
            // 60.
            val tick = (remains / 1000.0).roundToInt()
            tvCountDown.text = tick.toString()
        }
    }
    private var countingDown = false
    /**
     * Set in onStop from countingDown. onStart then restarts the countdown from a full 60 seconds,
     * not from where it stopped.
     */
    private var countDownPaused = false
    private var loginViewModel: LoginViewModel? = null
    private lateinit var host: LoginActivity
    private lateinit var loadingButton: LoadingButton
    private lateinit var verifyCodeInput: EditText
    private lateinit var passwordInput: EditText

    override fun getLayoutId(): Int {
        return R.layout.fragemtn_password
    }

    fun createBasePresenter(context: Context): MvpPresenter<*> {
        return createPresenter(context)
    }

    override fun createPresenter(context: Context): PasswordPresenter {
        // The cast throws ClassCastException if the fragment is attached to anything but
        // LoginActivity; host is used later for the captcha dialog and for finishing.
        host = context as LoginActivity
        return PasswordPresenter(context!!, this)
    }

    fun initData() {
    }

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        loadingButton = contentView.findViewById(R.id.ivSetPasswordConfirm)
        verifyCodeInput = contentView.findViewById(R.id.etInputVerificationCode)
        passwordInput = contentView.findViewById(R.id.etSetNewPassword)
        verifyCodeInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitState()
            }

        })
        passwordInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Sends the field's content from before the edit to presenter.saveAuthCode.
                presenter.saveAuthCode(s?.toString() ?: "")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The length is counted after trimming. Going over 20 characters only shows a
                // toast; the text is not cut.
                if ((s?.toString() ?: "").trim().length > 20) {
                    presenter.saveAuthCode(s?.toString() ?: "")
                    ToastUtil.showMessageRes(R.string.password_length_desc)
                }
                updateSubmitState()
            }
        })
        if (presenter.action == UserAction.QUICK_LOGIN) {
            // INVISIBLE keeps the field's layout space, so the rest of the page does not shift for
            // quick login.
            passwordInput.visibility = View.INVISIBLE
        } else {
            passwordInput.visibility = View.VISIBLE
        }
        // Reads the same views as verifyCodeInput and passwordInput, through their synthetic ids.
        loadingButton.setOnClickListener {
            Logger.info(logTag, "ivSetPasswordConfirm clicked!")
            val verificationCode = etInputVerificationCode.text.toString()
            val newPassword = etSetNewPassword.text.toString()
            validateInput(verificationCode, newPassword)
        }

        // Sets the label back to a non-clickable 60, starts the countdown, then requests a new
        // code. The `!!` throws if the presenter has no action set.
        tvCountDown.setOnClickListener {
            toggleCountDown(false)
            val loadingDialog = presenter.phoneAccount
            val action = presenter.action!!
            presenter.requestAuthCode(loadingDialog, action)
        }
        presenter.onResendClick()
    }

    // When showToast is set, valid input is also submitted to the presenter.
    private fun validateInput(
        verificationCode: String,
        newPassword: String,
        showToast: Boolean = true
    ): Boolean {
        // Checks run in order: an empty code fails first, then the password length. The length
        // check counts untrimmed characters and is skipped for QUICK_LOGIN; for example, "abc" (3)
        // or a 21-character password fails.
        if (verificationCode.isEmpty()) {
            if (showToast) {
                ToastUtil.showMessageRes(R.string.password_sms_code_empty)
            }
            return false
        }
        if (presenter.action != UserAction.QUICK_LOGIN && newPassword.let { it.length < 6 || it.length > 20 }) {
            if (showToast) {
                ToastUtil.showMessageRes(R.string.password_length_desc)
            }
            return false
        }
        // Only the toast mode submits. The silent mode from updateSubmitState just returns the
        // result.
        if (showToast) {
            loadingButton.startLoading()
            presenter.submitPassword(presenter.phoneAccount, verificationCode, newPassword)
        }
        return true
    }

    fun onAuthCodeSent() {
    }

    fun toggleCountDown(isResend: Boolean) {
        // The label is reset before the timer starts, so the first tick overwrites a known
        // starting state.
        toggleCountDownStatus(isResend)
        startCountDown()
    }

    private fun startCountDown() {
        Logger.info(logTag, "start count down")
        countingDown = true
        countDownHelper.start()
    }

    fun cancelCountDown() {
        Logger.info(logTag, "cancel count down")
        countingDown = false
        countDownHelper.cancel()
    }

    fun updateTitle(action: UserAction) {
        when (action) {
            UserAction.REGISTER -> tvSetPasswordTitle.setText(R.string.phone_set_password_title_register)
            UserAction.RESET_PASSWORD -> tvSetPasswordTitle.setText(R.string.phone_set_password_title_reset_password)
            UserAction.QUICK_LOGIN -> tvSetPasswordTitle.setText(R.string.phone_set_password_title_login)
            else -> {
            }
        }
    }

    fun toggleCountDownStatus(isResend: Boolean) {
        Logger.info(logTag, "toggleTvCountDownStatus , resend: " + isResend)
        // In resend mode the countdown is over, so the label becomes tappable and any running
        // submit spinner is stopped.
        if (isResend) {
            loadingButton.stopLoading()
            tvCountDown.isClickable = true
            tvCountDown.setText(R.string.phone_register_verification_count_down_resend)
        } else {
            tvCountDown.isClickable = false
            tvCountDown.setText((60).toString())
        }
    }

    fun initPhoneNumberHint() {
        val loadingDialog = presenter.phoneAccount
        val hint = context!!.resources.getString(R.string.phone_register_set_password_number_hint)
        // Fills the phone account into the hint format string; the result is then parsed as HTML,
        // so markup in the string is rendered.
        val stylePhoneNumberHints = String.format(hint, loadingDialog)
        Logger.info(logTag, "initPhoneNumberHint, stylePhoneNumberHints:" + stylePhoneNumberHints)
        tvEnterVerificationCodeHint.setText(stylePhoneNumberHints.toSpanned())
    }

    private fun String.toSpanned(): Spanned {
        // FROM_HTML_MODE_LEGACY exists from API 24 (N); older devices use the one-argument form.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(this)
        }
    }

    fun updateSubmitState() {
        val verificationCode = verifyCodeInput.text.toString()
        val newPassword = passwordInput.text.toString()
        // Silent validation, so typing never shows toasts or submits.
        var enabled = validateInput(verificationCode, newPassword, false)
        loadingButton.isEnabled = enabled
    }

    fun showCaptchaDialog(encodedCaptcha: String) {
        // Stops the spinner so the dialog is not shown over a loading button.
        loadingButton.stopLoading()
        var dialog = CaptchaDialog(host!!)
        dialog.showCaptcha(host!!, encodedCaptcha, 0, object : CaptchaDialog.CaptchaCallback {
            override fun onOk(captcha: String, captchaId: Int) {
                Logger.info(logTag, "captchaDialogCallback, on ok:" + captcha)
                presenter.setCaptcha(false, captcha)
                // Re-runs the click handler, so the input is validated again and submitted with
                // the captcha the presenter now holds.
                loadingButton.performClick()
            }
        })
    }

    override fun onLogin(userId: Long, success: Boolean, platform: Platform, error: ErrorCode) {

    }

    override fun onLoginUi(model: LoginViewModel) {
        this.loginViewModel = model
    }

    override fun onStart() {
        super.onStart()
        // Restarts only if a countdown was running at onStop, and clears the flag so that later
        // onStart calls don't restart it.
        if (countDownPaused) {
            countDownPaused = false
            toggleCountDown(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops ticks and keeps onFinish from reaching the presenter while the page is not
        // visible. onStart restarts the countdown if it was running.
        countDownPaused = countingDown
        countDownHelper.cancel()
    }

    fun finishHost(id: Long) {
        loadingButton.stopLoading()
        // Cancelling first keeps onFinish from calling the presenter after the host is finished.
        countDownHelper.cancel()
        host.finish()
    }

    fun stopLoading() {
        loadingButton.stopLoading()
    }
}
