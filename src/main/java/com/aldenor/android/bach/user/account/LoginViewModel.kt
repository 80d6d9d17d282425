package com.aldenor.android.bach.user.account

import android.app.Activity
import android.arch.lifecycle.ViewModel
import com.aldenor.android.common.RequestToken
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * The login pages' shared state: third-party sign-in results go to AccountManager, and the token
 * of the latest request is kept for the pages that wait on it.
 */
class LoginViewModel : ViewModel() {
    var requestToken: RequestToken? = null
        private set

    fun loginWithFacebook(result: LoginResult) {
        requestToken = AccountManager.loginWithFacebook(result)
    }

    fun loginWithGoogle(account: GoogleSignInAccount) {
        requestToken = AccountManager.loginWithGoogle(account)
    }

    /**
     * Starts the Facebook sign-in; its result comes back through the activity's onActivityResult.
     * With refresh, a Facebook session left from before is signed out first.
     */
    fun login(activity: Activity, refresh: Boolean) {
        if (refresh) {
            LoginManager.getInstance().logOut()
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile"))
    }
}
