/*
 * Phone-number sign-up screen. The user picks a region through RegionActivity and types a number,
 * and the confirm button asks RegisterPresenter for an auth code on an account string built as
 * "+<country code> <number>". The confirm button stays disabled until the number field holds text.
 * startLoading, stopLoading, showCaptchaDialog and the two goTo methods are public entry points.
 * The goTo methods move the host LoginActivity to the next page, passing region and account in a
 * bundle. createPresenter must run before any of these, because it is where host is assigned.
 */
package com.aldenor.android.bach.user.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.Platform
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.region.RegionHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.setting.RegionActivity
import com.aldenor.android.bach.user.account.listener.LoginListener
import com.aldenor.android.bach.user.log.SignUpEvent
import com.aldenor.android.bach.user.widget.CaptchaDialog
import com.aldenor.android.bach.user.widget.CaptchaDialog.CaptchaCallback
import com.aldenor.android.bach.user.widget.LoadingButton
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpPresenter
import com.bytedance.common.utility.Logger
import java.util.Locale

class RegisterFragment : BaseFragment<RegisterPresenter>(PageRegistry.registerPage, false), LoginListener {
    private lateinit var host: LoginActivity
    private var confirmButton: LoadingButton? = null
    /**
     * Only its country is used, to look up the dialing code; initView replaces this default with
     * Locale.CHINA.
     */
    private var region: Locale = Locale.getDefault()
    private lateinit var regionCodeView: TextView
    private lateinit var regionButton: View

    /**
     * Public route to createPresenter, which also binds host.
     */
    fun createPresenterForFragment(context: Context): MvpPresenter<*> = createPresenter(context)

    override fun getLayoutId(): Int {
        return R.layout.fragment_register
    }

    /**
     * The sign-up page takes no action on login results.
     */
    override fun onLogin(userId: Long, isNew: Boolean, platform: Platform, error: ErrorCode) {
    }

    private var viewModel: LoginViewModel? = null
    override fun onLoginUi(model: LoginViewModel) {
        this.viewModel = model
    }

    override fun createPresenter(context: Context): RegisterPresenter {
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than LoginActivity; host is later used for dialogs and page moves.
        this.host = context as LoginActivity
        return RegisterPresenter(context, this)
    }

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        confirmButton = contentView.findViewById(R.id.rlConfirm)
        regionCodeView = contentView.findViewById(R.id.region_code)
        regionButton = contentView.findViewById(R.id.regionButton)
        regionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(
                    context,
                    RegionActivity::class.java
                )
                // Request code 10111 is matched in onActivityResult to pick up the chosen region.
                startActivityForResult(intent, 10111)
            }
        })

        // On each view creation the shown code starts from China's dialing code, whatever the
        // device locale is.
        region = Locale.CHINA
        regionCodeView.text = "+" + RegionHelper.getCountryCode(context!!, region.country)
    }

    override fun loadData() {
    }

    override fun onPostViewCreated(contentView: View) {
        // Stays disabled until afterTextChanged sees a non-empty number.
        confirmButton?.isEnabled = false
        contentView.findViewById<EditText>(R.id.etRegisterPhoneNumber).requestFocus()
        contentView.findViewById<EditText>(R.id.etRegisterPhoneNumber).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    Logger.c(TAG, "afterTextChanged:" + s)
                    if (s != null) {
                        Logger.c(TAG, "phone number length:" + s.length)
                        // The font grows from 20 to 28 once the field holds a character: typing
                        // "1" switches to 28, and deleting it returns to 20.
                        val size = if (s.isNotEmpty()) 28f else 20f
                        contentView.findViewById<EditText>(R.id.etRegisterPhoneNumber).setTextSize(
                            size
                        )
                        confirmButton?.isEnabled = s.toString().isNotEmpty()
                    }
                }
            }
        )
        confirmButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val phoneNumber = contentView.findViewById<EditText>(R.id.etRegisterPhoneNumber).text?.toString()
                if (phoneNumber == null) ToastUtil.showMessageRes(
                    R.string.alert_mobile_number_empty
                ) else {
                    val regionCode = RegionHelper.getCountryCode(context!!, region.country)
                    // Example: country code 86 and input " 13800 " give "+86 13800"; trim removes
                    // only the outer whitespace.
                    val account = "+" + regionCode + " " + phoneNumber.trim()

                    getEventLog().logEvent(SignUpEvent(regionCode.toString()))
                    presenter.requestAuthCode(account)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The "region" extra must be a serialized Locale, or the cast throws.
        if (requestCode == 10111 && resultCode == Activity.RESULT_OK && data != null) {
            region = data.getSerializableExtra("region") as Locale
            regionCodeView.text = "+" + RegionHelper.getCountryCode(context!!, region.country)
        }
    }

    fun showCaptchaDialog(captcha: String) {
        val dialog = CaptchaDialog(host!!)
        dialog.showCaptcha(
            host!!,
            captcha,
            0,
            object : CaptchaCallback {
                override fun onOk(captcha: String, tag: Int) {
                    Logger.c(TAG, "captchaDialogCallback, on ok:$captcha")
                    // Stores the entered captcha on the presenter and then replays the confirm
                    // click, so the auth-code request is sent again for the same number.
                    presenter.authCode = captcha
                    confirmButton?.performClick()
                }
            }
        )
    }

    fun goToSetPassword(phoneNumber: String) {
        val bundle = Bundle()
        bundle.putString("PHONE_REGION", RegionHelper.getCountryCode(context!!, region.country).toString())
        bundle.putString("PHONE_ACCOUNT", phoneNumber)
        // Marks the set-password page as a QUICK_LOGIN flow, passed by enum name.
        bundle.putString("SET_PASSWORD_TYPE", UserAction.QUICK_LOGIN.name)
        host.moveToPage(LoginActivity.Page.RegisterSetPassword, bundle)
    }

    fun goToInputPassword(phoneNumber: String) {
        val bundle = Bundle()
        bundle.putString("PHONE_REGION", RegionHelper.getCountryCode(context!!, region.country).toString())
        bundle.putString("PHONE_ACCOUNT", phoneNumber)
        // Unlike goToSetPassword, this passes no SET_PASSWORD_TYPE.
        host.moveToPage(LoginActivity.Page.InputPassword, bundle)
    }

    fun startLoading() {
        confirmButton?.startLoading()
    }

    fun stopLoading() {
        confirmButton?.stopLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "RegisterFragment"
    }
}
