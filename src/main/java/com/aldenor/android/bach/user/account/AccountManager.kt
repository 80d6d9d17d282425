/*
 * Manages sign-in state for the app. Phone, password, SMS-code, Google and Facebook requests go to
 * an account SDK, and on success their callbacks copy cookies to the current base URL, store the
 * login uid in AccountPreferences and call refreshUserInfo. ProfileCallback merges the fetched
 * profile into MyMusicRepository and posts it to LiveDataCache.userLiveData. AccountDataObserver
 * mirrors that value into userData and broadcasts it as an AccountResult. Each method that returns
 * a RequestToken creates a fresh one and hands it to its callback, which puts it in the event
 * posted on the event bus so listeners can match replies to requests. A uid of 0 means logged out.
 */
package com.aldenor.android.bach.user.account

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.AndroidRuntimeException
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.Platform
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.info.UserInfo
import com.aldenor.android.bach.common.info.UserStats
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.common.repository.LiveDataCache
import com.aldenor.android.bach.common.repository.MyMusicRepository
import com.aldenor.android.bach.common.repository.PlaylistRepository
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.device.DownloadQuotaManager
import com.aldenor.android.bach.mymusic.net.AccountApi
import com.aldenor.android.bach.user.account.event.AccountResult
import com.aldenor.android.bach.user.account.event.LoginEvent
import com.aldenor.android.bach.user.account.event.RegisterEvent
import com.aldenor.android.bach.user.account.event.ResetPasswordEvent
import com.aldenor.android.bach.user.account.event.SmsCodeEvent
import com.aldenor.android.bach.user.net.UserCreateResponse
import com.aldenor.android.bach.user.net.UserInfoResponse
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.net.ResultCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import java.util.HashMap

/**
 * A Kotlin object, so every field below is process-wide state shared by all callers and all nested
 * callbacks, which read and write it directly. init must run before any method that touches the
 * lateinit fields.
 */
object AccountManager : CommonDataManager() {

    private const val TAG = "AccountManager"

    /**
     * Created when the object is first accessed, not in init, so refreshUserInfo and signUp do not
     * depend on init for this service.
     */
    private val userService: AccountApi = RetrofitFactory.createService(AccountApi::class.java)
    /**
     * Passed as the first argument of platformApi.a by loginWithFacebook, as googlePlatformId is
     * by loginWithGoogle.
     */
    private var facebookPlatformId = "327"
    private var googlePlatformId = "347"
    /**
     * Holds the last non-null User seen by AccountDataObserver. It starts as an empty User, so
     * getUserData never returns null.
     */
    private var userData = User()
    private val accountLiveData = android.arch.lifecycle.MutableLiveData<String>()
    /**
     * Both SDK handles are built in init from the application context.
     */
    private lateinit var accountApi: com.bytedance.sdk.account.a.e
    private lateinit var platformApi: com.bytedance.sdk.account.a.f
    /**
     * Stores the login uid, which is 0 when logged out, and the per-number action flags read by
     * getActionCode.
     */
    private lateinit var accountModel: AccountPreferences
    private lateinit var accountRepository: MyMusicRepository
    private lateinit var playlistRepository: PlaylistRepository
    /**
     * Each Google or Facebook login overwrites this, so only the most recent third-party request's
     * callback is kept here.
     */
    private var signUpCallback: SignUpCallback? = null

    /**
     * The client is built from the Context passed to init and kept in a static object; this
     * annotation silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    private lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Sets every lateinit field, so it must run once before login, logout, isLoggedIn or
     * getSignInIntent. observeForever is never undone here, so AccountDataObserver keeps receiving
     * every user update for the life of the process.
     */
    fun init(context: Context) {
        accountApi = com.bytedance.sdk.account.c.b.a(context.applicationContext)
        platformApi = com.bytedance.sdk.account.c.b.b(context.applicationContext)
        accountModel = AccountPreferences(context.applicationContext)
        accountRepository = MyMusicRepository()
        playlistRepository = PlaylistRepository()
        val serverClientId = context.getString(R.string.server_client_id)
        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                .a(Scope("profile"))
                .a(serverClientId)
                .b(serverClientId)
                .b()
                .d()
        googleSignInClient = GoogleSignIn.getClient(context, gso)
        com.ss.android.a.c.a(AccountHostConfig(context))
        LiveDataCache.userLiveData.observeForever(AccountDataObserver)
    }

    /**
     * Compares the uid's string form with "0", the value logout stores. Any other uid, including a
     * negative one, counts as logged in.
     */
    fun isLoggedIn(): Boolean {
        return accountModel.getLoginUid().toString() != "0"
    }

    /**
     * Returns "0" when nobody is logged in.
     */
    fun getUserId(): String = accountModel.getLoginUid().toString()

    /**
     * Log out locally
     */
    fun logout() {
        // Local state is reset right away and does not wait for LogoutCallback. An empty User is
        // posted to userLiveData, cookies are cleared, the uid becomes 0, an AccountResult with
        // result 1 is posted and the daily download quota is reset.
        val unbindCallback = LogoutCallback()
        try {
            LoginManager.getInstance().logOut()
        } catch (error: AndroidRuntimeException) {
            com.bytedance.common.utility.f.c(TAG, "facebook logout error", error)
        }
        googleSignInClient.b()
        accountApi.a(unbindCallback)
        // AccountDataObserver receives this empty User, stores it in userData and posts a second
        // AccountResult with the default result 2.
        LiveDataCache.userLiveData.postValue(User())
        // Cookies are cleared here and cleared again when LogoutCallback fires.
        clearAllCookies()
        accountModel.setLoginUid("0".toLong())
        accountRepository.getUserData("0")
        EventBusHelper.post(AccountResult(1, null))
        DownloadQuotaManager.resetDailyQuota()
    }

    /**
     * Query server for user's latest profile
     */
    fun refreshUserInfo(refresh: Boolean = false) {
        // Reads the stored uid, so the login callbacks call this only after setLoginUid. When
        // logged out the request is sent for "0".
        val userId = accountModel.getLoginUid().toString()

        val call = userService.getMyInfo(userId)
        // The code is the result value that ProfileCallback puts in its AccountResult. For
        // example, the login callbacks pass true and get 0, while RetrofitSignUpCallback uses the
        // default and gets 2.
        val code = if (refresh) 0 else 2
        val liveData = LiveDataCache.userLiveData
        enqueue(call, ProfileCallback(userId, code, liveData))
    }

    fun getUserData(): User = userData

    /**
     * The action code depends on the number's earlier requests for this action. SmsCodeCallback
     * posts an SmsCodeEvent that carries both the returned token and that action code.
     */
    fun requestSmsCode(
        number: String,
        captcha: String,
        userAction: UserAction
    ): RequestToken {
        val actionCode = getActionCode(userAction, number)
        val requestId = RequestToken.FACTORY.create()
        com.bytedance.common.utility.f.c(TAG, "requestSmsCode start, phoneNumber:$number, " +
                "actionCode:$actionCode, captcha:$captcha")
        accountApi.a(number, captcha, actionCode, SmsCodeCallback(requestId, actionCode))

        return requestId
    }

    /**
     * Forwards the captcha request as is. The reply goes only to the caller's callback, not to the
     * event bus, and no RequestToken is made.
     */
    fun refreshCaptcha(width: Int, refreshCaptchaCallback: com.bytedance.sdk.account.d.b.a.c) {
        accountApi.a(width, refreshCaptchaCallback)
    }

    // The action code depends on whether this number already requested a code for the same action
    private fun getActionCode(userAction: UserAction, value: String): Int {
        // The key is the raw number followed by the enum name, for example "+100REGISTER". Each
        // number and action pair therefore has its own flag, and REGISTER on a number does not
        // affect RESET_PASSWORD on it.
        val storeKey = value + userAction.name
        val isPendingAction = accountModel.getBoolean(storeKey, false)
        // The flag is set on the first call and never cleared in this object. The first REGISTER
        // request for a number finds no flag, sets it and returns 3; every later REGISTER request
        // for that number returns 2.
        if (!isPendingAction) {
            markActionPending(value, userAction)
        }
        return if (isPendingAction) {
            when (userAction) {
                UserAction.REGISTER -> 2
                UserAction.RESET_PASSWORD -> 5
                UserAction.QUICK_LOGIN -> 25
            }
        } else {
            when (userAction) {
                UserAction.REGISTER -> 3
                UserAction.RESET_PASSWORD -> 4
                UserAction.QUICK_LOGIN -> 24
            }
        }
    }

    /**
     * Must build the same key as getActionCode, or the flag set here would never be read back.
     */
    private fun markActionPending(phoneNumber: String, userAction: UserAction) {
        val storeKey = phoneNumber + userAction.name
        accountModel.setBoolean(storeKey, true)
    }

    /**
     * ProfileCallback passes its uid here as phoneNumber. RetrofitSignUpCallback then handles the
     * reply, which is passed to call.a.
     */
    private fun signUp(requestId: RequestToken, phoneNumber: String) {
        val callback = RetrofitSignUpCallback()
        val call = userService.signUp(phoneNumber)
        call.a(callback)
    }

    /**
     * Stats are attached before getData is called, so the converted data includes them. The merge
     * is keyed by that data's id.
     */
    private fun saveUserInfo(profile: UserInfo, userStats: UserStats): User {
        profile.stats = userStats
        val pb = profile.getData()
        return accountRepository.mergeUserInfo(pb.id, pb)
    }

    /**
     * Without an explicit result the value is 2, which is what AccountDataObserver and
     * RetrofitSignUpCallback post.
     */
    private fun postAccountResult(
        user: User?,
        result: Int = 2) {
        EventBusHelper.post(AccountResult(result, user))
    }

    /**
     * Login with google google account
     * @param result google user account
     * @return the request id that represent this login request
     */
    fun loginWithGoogle(result: GoogleSignInAccount): RequestToken {
        // The new SignUpCallback is stored before the request is sent, and a later Google or
        // Facebook login replaces it.
        val requestId = RequestToken.FACTORY.create()
        signUpCallback = SignUpCallback(this, requestId, Platform.google)
        val params = HashMap<String, String>()
        // The map holds only non-null Strings, so null account values are sent as empty strings.
        params["code"] = result.i() ?: ""
        params["access_token_secret"] = result.b() ?: ""
        val expireAt = result.j()
        // The third argument is null, unlike Facebook's token; the account values travel in params
        // instead.
        platformApi.a(googlePlatformId, "google", null, expireAt, params, signUpCallback)

        return requestId
    }

    /**
     * Login with facebook account
     * @param result facebook login result
     * @return the request id that represent this login request
     */
    fun loginWithFacebook(result: LoginResult): RequestToken {
        val requestId = RequestToken.FACTORY.create()
        signUpCallback = SignUpCallback(this, requestId, Platform.facebook)
        val token = result.accessToken
        val params = HashMap<String, String>()
        // The expiry is a Date in milliseconds, divided by 1000 to pass seconds, so 90000 ms
        // becomes 90. params stays empty.
        platformApi.a(facebookPlatformId, "facebook", token.token, token.expires.time / 1000, params, signUpCallback)
        return requestId
    }

    fun loginWithPhoneCode(
        phone: String,
        verifyCode: String,
        captcha: String
    ): RequestToken {
        // PhoneLoginCallback posts a LoginEvent on success but a RegisterEvent from its error
        // override. Listeners for this request must watch both event types.
        val requestId = RequestToken.FACTORY.create()
        accountApi.a(phone, verifyCode, captcha, PhoneLoginCallback(requestId,
                phone, captcha))
        return requestId
    }

    fun registerByPhone(
        phone: String,
        verifyCode: String,
        password: String,
        captcha: String
    ): RequestToken {
        // A successful registration is reported as a LoginEvent. Captcha and error replies come as
        // RegisterEvent.
        val requestToken = RequestToken.FACTORY.create()
        accountApi.a(phone, verifyCode, password, captcha, PhoneRegisterCallback(
                phone, password, captcha, requestToken))
        return requestToken
    }

    /**
     * Reset password with phone
     * @param phone phone number
     * @param code sms code
     * @param password new password
     * @param captcha captcha
     */
    fun resetPassword(
        phone: String,
        code: String,
        password: String,
        captcha: String
    ): RequestToken {
        // On success PhoneResetCallback also logs the user in, using the uid from the response.
        val requestToken = RequestToken.FACTORY.create()
        val callback = PhoneResetCallback(requestToken, phone)
        accountApi.a(phone, code, password, captcha, callback)
        return requestToken
    }

    fun loginWithPassword(
        phone: String,
        password: String,
        captcha: String
    ): RequestToken {
        // PasswordLoginCallback reports every outcome as a LoginEvent with Platform.phone.
        val requestToken = RequestToken.FACTORY.create()
        accountApi.a(phone, password, captcha,
                PasswordLoginCallback(phone, password, captcha, requestToken))
        return requestToken
    }

    /**
     * Copy the cookies of the main API host to the current base URL, except
     * "odin_tt", and then sync the cookie store. Nothing is done when the base
     * URL already points to the main API host.
     */
    private fun syncCookies() {
        // Example: a main-host cookie string "sid=abc; odin_tt=x; t=a=b" copies " sid=abc" and
        // " t=a=b" to the base URL. " odin_tt=x" is excluded by name after trim, since entries after
        // the first keep a leading space. Only the first '=' separates name from value, so values
        // containing '=' are copied as well.
        val domain = RetrofitFactory.getBaseUrl()
        val uri = Uri.parse(domain)
        // Only the host is compared, so a base URL on this host with another scheme or port also
        // skips the copy.
        if (uri.host != "api.service.example") {
            // Get cookies of the main API host
            val cookieManager = CookieManager.getInstance()
            val cookieString = cookieManager.getCookie("https://api.service.example")
            // getCookie returns null when the host has no cookies; nothing is copied then, but the
            // store is still flushed.
            if (cookieString != null) {
                for (current in cookieString.split(";")) {
                    val array = current.split("=", limit = 2)
                    if (array.size == 2 && array[0].trim() != "odin_tt") {
                        // Each entry is written unchanged, leading space included, against the
                        // full base URL string.
                        cookieManager.setCookie(domain, current)
                    }
                }
            }

            // From API 21 CookieManager.flush persists the store. Older versions need
            // CookieSyncManager, which must be created before getInstance is called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush()
            } else {
                CookieSyncManager.createInstance(AppUtil.context)
                CookieSyncManager.getInstance().sync()
                CookieSyncManager.getInstance().startSync()
            }
        }
    }

    /**
     * Get cookie string from local storage
     */
    fun getCookies(): String {
        // Reads cookies for the base URL, where syncCookies copies them. It returns an empty
        // string rather than null when none exist, and only the length is logged.
        val domain = RetrofitFactory.getBaseUrl()

        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(domain) ?: ""
        com.bytedance.common.utility.f.e(TAG, "cookieStr length: ${cookies.length}")
        return cookies
    }

    /**
     * Remove all cookies. Up to API 21 the legacy CookieSyncManager calls are used.
     */
    private fun clearAllCookies() {
        val cookieManager = CookieManager.getInstance()
        // The comparison is strictly greater, so API 21 itself takes the legacy branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // The null callbacks mean no completion notice is received. flush then persists the
            // emptied store.
            cookieManager.removeAllCookies(null)
            cookieManager.removeSessionCookies(null)
            cookieManager.flush()
        } else {
            CookieSyncManager.createInstance(AppUtil.context)
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            CookieSyncManager.getInstance().sync()
            CookieSyncManager.getInstance().startSync()
        }
    }

    /**
     * Handles the reply to signUp. A body's createdUserId becomes the stored login uid and
     * triggers refreshUserInfo with refresh false. A failure or an empty body posts an
     * AccountResult with no user and result 2.
     */
    class RetrofitSignUpCallback() : com.bytedance.retrofit2.e<UserCreateResponse> {

        override fun a(call: com.bytedance.retrofit2.b_2<UserCreateResponse>?, t: Throwable?) {
            // Failures post a result with no user.
            postAccountResult(null)
        }

        override fun a(
            call: com.bytedance.retrofit2.b_2<UserCreateResponse>,
            response: com.bytedance.retrofit2.u<UserCreateResponse>
        ) {
            // A null body is treated the same as a transport failure.
            val body = response.e()
            if (body == null) {
                postAccountResult(null)
                return
            }
            accountModel.setLoginUid(body.createdUserId)
            refreshUserInfo()
        }
    }

    /**
     * Registered forever in init. A null value leaves userData unchanged but still posts an
     * AccountResult with the current userData and result 2, so every emission produces an event.
     */
    object AccountDataObserver : Observer<User> {
        override fun onChanged(value: User?) {
            value?.let { userData = it }
            postAccountResult(userData)
        }
    }

    /**
     * Handles the reply to refreshUserInfo. code is the result value sent with the AccountResult,
     * and liveData is the shared userLiveData that receives the merged profile.
     */
    class ProfileCallback(
        private val userId: String,
        private val code: Int,
        private val liveData: android.arch.lifecycle.MutableLiveData<User>) : ResultCallback<UserInfoResponse> {

        override fun onFailure(id: RequestToken, error: ErrorCode) {
            // Error 100001 triggers a sign-up for this uid
            if (error.code == 100001) {
                // A new account is created for this uid instead of posting a failure.
                // RetrofitSignUpCallback then stores the created uid and calls refreshUserInfo
                // again.
                signUp(id, userId)
            } else {
                postAccountResult(null, code)
            }
        }

        override fun onSuccess(id: RequestToken, data: UserInfoResponse) {
            super.onSuccess(id, data)
            // The response's profile id is overwritten with the requested uid before saving, so
            // the saved profile carries that uid.
            data.user.id = userId
            val user = saveUserInfo(data.user, data.userStats)
            // postValue below makes AccountDataObserver post a second AccountResult, with result
            // 2, so one successful refresh produces two AccountResult events.
            postAccountResult(user, code)
            // "0" is the logged-out uid, so playlists are fetched only for a real account.
            if (userId != "0") {
                playlistRepository.getAllPlaylists(userId)
            }
            // avatarRect is copied from the user already in the live data, so a refreshed profile
            // keeps it.
            liveData.value?.let {
                user.avatarRect = it.avatarRect
            }
            liveData.postValue(user)
        }
    }

    /**
     * Completes a Google or Facebook login. accountManager is this same object, passed in
     * explicitly, and platform is copied into every LoginEvent.
     */
    class SignUpCallback(
        private val accountManager: AccountManager,
        private val id: RequestToken,
        private val platform: Platform) :
            com.bytedance.sdk.account.a.a.a<com.bytedance.sdk.account.a.a.e>() {

        private val logTag = "FacebookSignUpCallback"

        override fun a(response: com.bytedance.sdk.account.a.a.e) {
            if (response.a) {
                val payload = response.e
                // Cookies are synced before the uid is stored and refreshUserInfo(true) is called,
                // so the copied cookies are in place first. LoginEvent and the quota reset follow.
                accountManager.syncCookies()
                val accountModel = accountManager.accountModel
                accountModel.setLoginUid(payload.d())
                accountManager.refreshUserInfo(true)
                val loginEvent = LoginEvent(
                        id, payload.d(), platform,
                        isNew = payload.f())
                EventBusHelper.post(loginEvent)
                DownloadQuotaManager.resetDailyQuota()
            } else {
                com.bytedance.common.utility.f.d(logTag, response.c)
                // Failures report uid 0, no captcha, isNew false and an ErrorCode built from
                // response.b.
                val loginEvent = LoginEvent(
                        id, 0, platform,
                        null, ErrorCode.fromCode(response.b), false)
                EventBusHelper.post(loginEvent)
            }
        }
    }

    class PasswordLoginCallback(
        private val phone: String,
        private val password: String,
        private val captcha: String,
        private val requestToken: RequestToken) : com.bytedance.sdk.account.d.b.a.a() {

        /**
         * Posts a failure event that carries newCaptcha. Nothing is posted when response or
         * response.e is null.
         */
        override fun a(
            response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.b>?,
            newCaptcha: String?
        ) {
            if (response?.e != null) {
                val loginEvent = LoginEvent(
                        requestToken, 0, Platform.phone,
                        newCaptcha, ErrorCode.fromCode(response.e.e), false)
                EventBusHelper.post(loginEvent)
            }
        }

        /**
         * An event with uid 0 and the given errorCode is posted whether or not response.e is
         * present.
         */
        override fun a(
            response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.b>?,
            errorCode: Int
        ) {
            var loginEvent: LoginEvent
            if (response?.e != null) {
                loginEvent = LoginEvent(
                        requestToken, 0, Platform.phone,
                        null, ErrorCode.fromCode(errorCode), false)
            } else {
                loginEvent = LoginEvent(
                        requestToken, 0, Platform.phone,
                        null, ErrorCode.fromCode(errorCode), false)
            }
            EventBusHelper.post(loginEvent)
        }

        override fun a(
            response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.b>?
        ) {
            // uid and the new-account flag come from response.e.d. Cookies are synced, the uid
            // stored and the profile refreshed before the success LoginEvent is posted; a null
            // response.e posts nothing.
            if (response?.e != null) {
                val authApiResponse = response.e
                val uid = authApiResponse.d.d()
                var isNewSignedUp = authApiResponse.d.f()

                syncCookies()
                accountModel.setLoginUid(authApiResponse.d.d())
                refreshUserInfo(true)

                com.bytedance.common.utility.f.b(TAG, "login_account , $phone , $captcha, " +
                        "$isNewSignedUp, $uid")
                val loginEvent = LoginEvent(
                        requestToken, uid, Platform.phone,
                        null, ErrorCode.success(), isNewSignedUp)
                EventBusHelper.post(loginEvent)
            }
        }
    }

    /**
     * Clears cookies again once the SDK replies, whatever the response holds, including null.
     */
    class LogoutCallback : com.bytedance.sdk.account.a.a.a<com.bytedance.sdk.account.a.a.c>() {
        override fun a(response: com.bytedance.sdk.account.a.a.c?) {
            clearAllCookies()
        }
    }


    /**
     * Its success and captcha handling matches PasswordLoginCallback. Its error override posts a
     * RegisterEvent that carries the phone number.
     */
    class PhoneLoginCallback(
        private val requestToken: RequestToken,
        private val phone: String,
        private val captcha: String) : com.bytedance.sdk.account.d.b.a.b() {

        override fun a(response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.d>?, token: String?) {
            if (response?.e != null) {
                val loginEvent = LoginEvent(
                        requestToken, 0, Platform.phone,
                        token, ErrorCode.fromCode(response.e.e), false)
                EventBusHelper.post(loginEvent)
            }
        }

        override fun a(response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.d>?) {
            if (response?.e != null) {
                val authApiResponse = response.e
                val uid = authApiResponse.d.d()
                var isNewSignedUp = authApiResponse.d.f()
                syncCookies()
                accountModel.setLoginUid(uid)
                refreshUserInfo(true)

                com.bytedance.common.utility.f.b(TAG, "login_account , $phone , $captcha, " +
                        "$isNewSignedUp, $uid")
                val loginEvent = LoginEvent(
                        requestToken, uid, Platform.phone,
                        null, ErrorCode.success(), isNewSignedUp)
                EventBusHelper.post(loginEvent)
            }
        }

        override fun a(response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.d>?, errorCode: Int) {
            com.bytedance.common.utility.f.c(TAG, "registerAccount, onError, " +
                    "onError:$errorCode, response:${response?.toString()}")
            var event: RegisterEvent
            // When response.e exists, its own code and message are used and the errorCode argument
            // is ignored.
            if (response?.e != null) {
                event = RegisterEvent(
                        requestToken, 0, phone, null,
                        ErrorCode.fromCodeWithMessage(response.e.e, response.e.f))
            } else {
                event = RegisterEvent(requestToken, 0, phone, null, ErrorCode.fromCode(errorCode))
            }
            EventBusHelper.post(event)
        }
    }

    /**
     * Success is posted as a LoginEvent after the same cookie sync, uid store and profile refresh
     * as the login callbacks. Only the captcha and error overrides post a RegisterEvent.
     */
    class PhoneRegisterCallback(
        private val phone: String,
        private val password: String,
        private val captcha: String,
        private val requestToken: RequestToken) : com.bytedance.sdk.account.d.b.a.d() {

        override fun a(response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.f>?, newCaptcha: String?) {
            if (response?.e != null) {
                // pb may be null in this reply, so the event's uid falls back to 0.
                val pb = response.e.j
                val event = RegisterEvent(
                        requestToken, pb?.d() ?: 0, phone,
                        newCaptcha, ErrorCode.fromCodeWithMessage(response.e.e, response.e.f))
                EventBusHelper.post(event)
            }
        }

        override fun a(response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.f>?) {
            if (response?.e != null) {
                val pb = response.e.j
                val uid = pb.d()
                val isNewSignedUp = pb.f()
                syncCookies()
                accountModel.setLoginUid(uid)
                refreshUserInfo(true)
                com.bytedance.common.utility.f.b(TAG, "login_account , $phone , $captcha, " +
                        "$isNewSignedUp, $uid")
                val loginEvent = LoginEvent(
                        requestToken, uid, Platform.phone,
                        null, ErrorCode.success(), isNewSignedUp)
                EventBusHelper.post(loginEvent)
            }
        }

        override fun a(response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.f>?, errorCode: Int) {
            com.bytedance.common.utility.f.c(TAG, "registerAccount, onError, " +
                    "onError:$errorCode, response:${response?.toString()}")
            var event: RegisterEvent
            if (response?.e != null) {
                event = RegisterEvent(
                        requestToken, 0, phone, null,
                        ErrorCode.fromCodeWithMessage(response.e.e, response.e.f))
            } else {
                event = RegisterEvent(requestToken, 0, phone, null, ErrorCode.fromCode(errorCode))
            }
            EventBusHelper.post(event)
        }
    }

    /**
     * All three overrides post an SmsCodeEvent with the action code from getActionCode and
     * response.e.a, and nothing when response.e is null. Only the error override attaches an
     * ErrorCode, taken from response.e rather than errorCode.
     */
    class SmsCodeCallback(
        private val requestToken: RequestToken,
        private val actionCode: Int
    ) : com.bytedance.sdk.account.d.b.a.f() {

        override fun a(response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.h>?, newCaptcha: String?) {
            if (response?.e != null) {
                val smsCodeEvent = SmsCodeEvent(
                        requestToken, actionCode, response.e.a,
                        newCaptcha)
                EventBusHelper.post(smsCodeEvent)
            }
        }

        override fun a(response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.h>?, errorCode: Int) {
            if (response?.e != null) {
                val smsCodeEvent = SmsCodeEvent(requestToken, actionCode, response.e.a,
                        null, ErrorCode.fromCodeWithMessage(response.e.e, response.e.f))
                EventBusHelper.post(smsCodeEvent)
            }
        }

        override fun a(response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.h>?) {
            if (response?.e != null) {
                val smsCodeEvent = SmsCodeEvent(requestToken, actionCode, response.e.a)
                EventBusHelper.post(smsCodeEvent)
            }
        }
    }

    class PhoneResetCallback(
        private val requestToken: RequestToken,
        private val phone: String) : com.bytedance.sdk.account.d.b.a.e() {

        /**
         * A successful reset also logs the user in: cookies are synced, the uid from response.e.j
         * is stored and the profile is refreshed before the event is posted.
         */
        override fun a(response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.g>?) {
            if (response?.e != null) {
                syncCookies()
                accountModel.setLoginUid(response.e.j.d())
                refreshUserInfo(true)
                var resetEvent = ResetPasswordEvent(
                        requestToken, response.e.j.d(), response.e.a, null)
                EventBusHelper.post(resetEvent)
            }
        }

        override fun a(response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.g>?, errorCode: Int) {
            // Without response.e, the event falls back to the phone from the request and the bare
            // errorCode.
            var resetEvent = if (response?.e != null) {
                ResetPasswordEvent(
                        requestToken, 0, response.e.a,
                        null, ErrorCode.fromCodeWithMessage(response.e.e, response.e.f))
            } else {
                ResetPasswordEvent(
                        requestToken, 0, phone,
                        null, ErrorCode.fromCode(errorCode))
            }
            EventBusHelper.post(resetEvent)
        }

        override fun a(response: com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.d.a.g>?, newCaptcha: String?) {
            if (response?.e != null) {
                // j may be null in this reply, so the uid falls back to 0.
                var resetEvent = ResetPasswordEvent(
                        requestToken, response.e.j?.d() ?: 0, response.e.a,
                        newCaptcha, ErrorCode.fromCodeWithMessage(response.e.e, response.e.f))
                EventBusHelper.post(resetEvent)
            }
        }
    }

    /**
     * Returns the sign-in Intent of the Google client built in init, so init must have run first.
     */
    fun getSignInIntent(): Intent {
        return googleSignInClient.signInIntent
    }

}
