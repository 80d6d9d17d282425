/*
 * Sends the typed password for the presenter's phone number and reacts to the presenter's answers.
 * The login button spins until finishLogin, the reset dialog or the captcha dialog stops it. A
 * captcha answer is stored on the presenter, and the same login is sent again.
 */
package com.aldenor.android.bach.user.account

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.user.widget.CaptchaDialog
import com.aldenor.android.bach.user.widget.LoadingButton

/**
 * The password page (InputPassword) for a number that is already registered: its password logs
 * in; a wrong one offers to reset it by SMS code.
 */
class LoginFragment : BaseFragment<LoginPresenter>(PageRegistry.accountLoginPage, false) {
    private lateinit var passwordInput: EditText
    private lateinit var loginButton: LoadingButton

    override fun getLayoutId(): Int = R.layout.fragment_login

    override fun createPresenter(context: Context): LoginPresenter = LoginPresenter(context, this)

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        passwordInput = contentView.findViewById(R.id.etLoginPassword)
        loginButton = contentView.findViewById(R.id.btnLogin)
        loginButton.setOnClickListener {
            // While loading, the button is not clickable, so further taps send nothing until a
            // callback below stops it.
            loginButton.startLoading()
            presenter.login(presenter.phoneNumber, passwordInput.text.toString())
        }
    }

    fun showRetrievePasswordDialog() {
        loginButton.stopLoading()
        AlertDialog.Builder(context).setMessage(R.string.login_retrieve_password)
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.phone_set_password_title_reset_password) { _, _ ->
                    val bundle = Bundle(arguments)
                    // Bundle(arguments) makes a copy, so this page's own arguments stay unchanged;
                    // the reset mode is stored by enum name. The host must be a LoginActivity, or
                    // the cast throws.
                    bundle.putString("SET_PASSWORD_TYPE", UserAction.RESET_PASSWORD.name)
                    (activity as LoginActivity).moveToPage(LoginActivity.Page.RegisterSetPassword, bundle)
                }.show()
    }

    fun showCaptchaDialog(captcha: String) {
        loginButton.stopLoading()
        // activity!! throws if the fragment has been detached.
        CaptchaDialog(activity!!).showCaptcha(activity!!, captcha, 0, object : CaptchaDialog.CaptchaCallback {
            override fun onOk(captcha: String, captchaId: Int) {
                // The typed text goes to sourceTag, and performClick then runs the same click
                // listener, so the spinner restarts and login is sent again with it.
                presenter.sourceTag = captcha
                loginButton.performClick()
            }
        })
    }

    fun finishLogin() {
        loginButton.stopLoading()
    }
}
