/*
 * Runs the sign-in flow: the activity hosts the login pages and starts Facebook and Google
 * sign-in. It hands each successful third-party result to the shared LoginViewModel and shows a
 * loading dialog meanwhile. When onLogin reports success, it either opens the profile page or
 * finishes. Results come back through onActivityResult: request code 10001 goes to the Google
 * handler, and every other code goes to the Facebook CallbackManager. Each outcome (success,
 * cancel or error) is logged as a LoginThirdPartEvent.
 */
package com.aldenor.android.bach.user.account

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Menu
import android.view.MenuItem
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.Platform
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.user.PageHostActivity
import com.aldenor.android.bach.user.account.listener.LoginListener
import com.aldenor.android.bach.user.log.EnterSignUpEvent
import com.aldenor.android.bach.user.log.LoginThirdPartEvent
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.bytedance.common.utility.Logger
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task

class LoginActivity : PageHostActivity<FacebookLoginPresenter, LoginActivity.Page>(PageRegistry.loginPage), LoginListener {

    /**
     * Each constant is passed to moveToPage, and its name becomes the fragment tag and the
     * back-stack entry name.
     */
    enum class Page {
        UnionLogin,
        InputPassword,
        RegisterPhone,
        RegisterSetPassword,
        LoginDirect,
        UpdateProfile
    }

    companion object {
    }

    private lateinit var mProgressView: LoadingDialog
    private lateinit var loginModel: LoginViewModel

    /**
     * Every page leaves here with non-null arguments. When the caller passes a bundle, that same
     * object is used, so "from_page" is written into it.
     */
    override fun createFragment(page: Page, bundle: Bundle?): Fragment {
        val fragment = when(page) {
            Page.UnionLogin -> UnionFragment()
            Page.RegisterPhone -> RegisterFragment()
            Page.InputPassword -> LoginFragment()
            Page.RegisterSetPassword -> PasswordFragment()
            Page.LoginDirect -> RegisterFragment()
            Page.UpdateProfile -> NewProfileFragment()
        }

        if (bundle != null) {
            fragment.arguments = bundle
        } else {
            fragment.arguments = Bundle()
        }

        // Pages that implement LoginListener receive the activity's LoginViewModel, so they share
        // its state with this activity.
        if (fragment is LoginListener) {
            fragment.onLoginUi(loginModel)
        }

        // The arguments were assigned just above, so the !! cannot fail here.
        fragment.arguments!!.putParcelable("from_page", getCurrentState())

        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initProgressView()
        // The model must be set before moveToPage, because createFragment reads the lateinit
        // loginModel.
        loginModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        // UnionLogin is the root, so it has no back-stack entry beneath the pages pushed on top of
        // it.
        moveToPage(Page.UnionLogin, isRoot = true)
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)

    }

    /**
     * Property initializers run during construction, before onCreate, so both objects exist when
     * registerCallback uses them.
     */
    private val callbackManager = CallbackManager.Factory.create()
    private val facebookCallback: FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {
        // The progress dialog stays up until onLogin or dismiss closes it.
        override fun onSuccess(result: LoginResult) {
            showProgress()
            loginModel.loginWithFacebook(result)
            getEventLog().logEvent(LoginThirdPartEvent(Platform.facebook, LoginThirdPartEvent.Result.success))
        }

        override fun onCancel() {
            dismiss()
            ToastUtil.showMessageRes(R.string.action_cancel)
            getEventLog().logEvent(LoginThirdPartEvent(Platform.facebook, LoginThirdPartEvent.Result.cancel))
        }

        override fun onError(error: FacebookException?) {
            dismiss()
            ToastUtil.showMessageRes(R.string.FACEBOOK_LOGIN_ERROR)
            getEventLog().logEvent(LoginThirdPartEvent(Platform.facebook, LoginThirdPartEvent.Result.error))
        }
    }

    /**
     * This releases the callbacks registered in onCreate, so the login manager stops holding this
     * activity's callback manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        LoginManager.getInstance().unregisterCallback(callbackManager)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun createPresenter(context: Context): FacebookLoginPresenter {
        return FacebookLoginPresenter(this, this)
    }

    override fun onStart() {
        super.onStart()
        getEventLog().logEvent(EnterSignUpEvent())
    }

    private fun initProgressView() {
        mProgressView = LoadingDialog(this)
        // The user can close the loading dialog by tapping outside it or pressing Back, which does
        // not affect the login in progress.
        mProgressView.setCanceledOnTouchOutside(true)
        mProgressView.setCancelable(true)
    }

    /**
     * Cancel finishes the activity here. Because super also gets the item, ToolbarActivity handles
     * the same id as well.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action_cancel -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is cleared before inflating, so preparing it again does not duplicate the
        // items.
        menu.clear()
        menuInflater.inflate(R.menu.menu_login, menu)
        return true
    }

    override val containerId: Int
        get() = R.id.pageContainer

    fun showProgress() {
        // This guard keeps repeated success callbacks from showing the dialog again.
        if (!mProgressView.isShowing) {
            mProgressView.show()
        }
    }


    override fun dismiss(id: RequestToken) {
        mProgressView.dismiss()
    }

    /**
     * Only a positive timestamp counts as a completed login. With 0 or less, nothing changes and
     * the dialog stays open. needProfile pushes UpdateProfile as a normal back-stack page.
     */
    override fun onLogin(timestamp: Long, needProfile: Boolean, platform: Platform, error: ErrorCode) {
        if (timestamp > 0) {
            mProgressView.dismiss()
            if (needProfile) {
                moveToPage(Page.UpdateProfile)
            } else {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Once logged in, Back closes the whole activity instead of popping to an earlier login
        // page, for example from UpdateProfile.
        if (AccountManager.isLoggedIn()) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onLoginUi(model: LoginViewModel) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 10001 is the request code of the Google sign-in intent
        if (requestCode == 10001) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * getResult throws ApiException when sign-in failed. A RESULT_CANCELED status is reported as a
     * cancel, and every other status as an error.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            showProgress()
            loginModel.loginWithGoogle(account)
            getEventLog().logEvent(LoginThirdPartEvent(Platform.google, LoginThirdPartEvent.Result.success))
        } catch (e: ApiException) {

            Logger.e(logTag, "signInResult:failed code=" + e.statusCode, e)
            if (e.statusCode == Status.RESULT_CANCELED.statusCode) {
                getEventLog().logEvent(LoginThirdPartEvent(Platform.google, LoginThirdPartEvent.Result.cancel))
                ToastUtil.showMessageRes(R.string.alert_google_login_canceled)
            } else {
                getEventLog().logEvent(LoginThirdPartEvent(Platform.google, LoginThirdPartEvent.Result.error))
                ToastUtil.showMessageRes(R.string.alert_google_login_failed)
            }
        }
    }

    fun signInWithGoogle() {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(this)
        // The intent is started with 10001, the same code onActivityResult checks, so the result
        // reaches handleGoogleSignInResult. When Play services are unavailable but the user can
        // resolve it, an error dialog is shown; otherwise a failure toast is shown.
        if (status == ConnectionResult.SUCCESS) {
            val intent = AccountManager.getSignInIntent()
            startActivityForResult(intent, 10001)
        } else {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(this, status, 2404).show()
            } else {
                ToastUtil.showMessageRes(R.string.alert_google_login_failed)
            }
        }
    }

    fun refreshLogin() {
        // This delegates to the view model with this activity and true.
        loginModel.login(this, true)
    }
}
