/*
 * Landing screen offering sign-up with Facebook, Google or a phone number. Each button logs a
 * ClickSignUpEvent for its platform and then hands control to the host LoginActivity, which opens
 * the next page or starts the sign-in. createPresenter binds that host and builds a
 * FacebookLoginPresenter, so it must run before any click or onStatusChanged. Login results
 * produce only a LoginSuccessEvent log entry.
 */
package com.aldenor.android.bach.user.account

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.common.Platform
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.user.account.listener.LoginListener
import com.aldenor.android.bach.user.log.ClickSignUpEvent
import com.aldenor.android.bach.user.log.LoginSuccessEvent
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.MvpPresenter

class UnionFragment : BaseFragment<FacebookLoginPresenter>(PageRegistry.unionLoginPage, false), LoginListener {
    private lateinit var host: LoginActivity

    fun createPresenterForFragment(context: Context): MvpPresenter<*> = createPresenter(context)

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_union
    }

    /**
     * Logs a success event on every callback, with the error code not consulted, an empty first
     * field and "false" as the third.
     */
    override fun onLogin(userId: Long, isNew: Boolean, platform: Platform, error: ErrorCode) {
        getEventLog().logEvent(
            LoginSuccessEvent(
                "",
                platform,
                "false"
            )
        )
    }

    /**
     * Forwards the request token to the host's dismiss.
     */
    fun onStatusChanged(id: RequestToken) {
        host.dismiss(id)
    }

    private var viewModel: LoginViewModel? = null
    override fun onLoginUi(model: LoginViewModel) {
        this.viewModel = model
    }

    override fun shouldApplyBackground(): Boolean {
        return false
    }

    override fun createPresenter(context: Context): FacebookLoginPresenter {
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than LoginActivity.
        this.host = context as LoginActivity
        return FacebookLoginPresenter(context, this)
    }

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
    }

    override fun loadData() {
    }

    override fun onPostViewCreated(contentView: View) {
        contentView.findViewById<LinearLayout>(R.id.btnSignUpWithFacebook)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    getEventLog().logEvent(
                        ClickSignUpEvent(
                            Platform.facebook
                        )
                    )
                    // Facebook sign-up goes through the host's refreshLogin.
                    host.refreshLogin()
                }
            })
        contentView.findViewById<LinearLayout>(R.id.btnSignUpWithGoogle)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    getEventLog().logEvent(
                        ClickSignUpEvent(
                            Platform.google
                        )
                    )
                    host.signInWithGoogle()
                }
            })
        contentView.findViewById<Button>(R.id.btnSignUpFree)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    getEventLog().logEvent(
                        ClickSignUpEvent(
                            Platform.phone
                        )
                    )
                    // The phone path opens RegisterPhone without a bundle, unlike the moves made
                    // from RegisterFragment.
                    host.moveToPage(LoginActivity.Page.RegisterPhone)
                }
            })
        // In debuggable builds the phone sign-up button is forced visible; otherwise it keeps the
        // visibility the layout declares.
        if (AppConfig.instance.isDebuggable()) {
            contentView.findViewById<Button>(R.id.btnSignUpFree).visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
