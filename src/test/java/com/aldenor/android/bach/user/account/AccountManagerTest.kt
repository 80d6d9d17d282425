/*
 * Drives AccountManager directly. A test user set on the account service decides how each login
 * answers, the profile is loaded from the backend, and onLogin collects every LoginEvent posted on
 * the event bus for the checks. setUp points the app's stored base host at the shared backend
 * before AccountManager.init runs. tearDown signs out, so later tests start with no account.
 */
package com.aldenor.android.bach.user.account

import android.app.Application
import android.os.Looper
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.user.account.event.LoginEvent
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.storage.StorageFactory
import com.bytedance.sdk.account.UserInfo
import com.facebook.FacebookSdk
import com.ss.android.messagebus.Subscriber
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer

/**
 * The account state as the app keeps it: sign-ins through the account SDK stand-in, the profile
 * from the backend stand-in (GET /me, and POST /sign_up for a user it does not know), logout.
 */
@RunWith(RobolectricTestRunner::class)
class AccountManagerTest {
    companion object {
        // RetrofitFactory keeps the base host it first read: one server for the test process.
        private val backend: BackendServer get() = com.aldenor.android.bach.TestBackend.server
    }

    /**
     * Filled by onLogin; registered in setUp and unregistered in tearDown, so each test sees only
     * its own events.
     */
    private val logins = ArrayList<LoginEvent>()

    @Subscriber
    fun onLogin(event: LoginEvent) {
        logins.add(event)
    }

    @Before
    fun setUp() {
        val app: Application = RuntimeEnvironment.getApplication()
        AppUtil.init(app)
        ErrorCode.init(app)
        // Written before AccountManager.init, so network calls made from then on reach the test
        // backend.
        StorageFactory.create("lava_app_config", 0).put("key_base_host", backend.baseUrl())
        FacebookSdk.sdkInitialize(app)
        AccountManager.init(app)
        EventBusHelper.register(this)
    }

    @After
    fun tearDown() {
        EventBusHelper.unregister(this)
        com.bytedance.sdk.account.c.b.setTestUser(null)
        // Other test classes share the account object: they start signed out.
        AccountManager.logout()
        // Runs the work that logout posted to the main thread before the next test begins.
        shadowOf(Looper.getMainLooper()).idle()
    }


    @Test
    fun passwordLoginLoadsTheProfileAndLogoutSignsOut() {
        // The wait ends once the profile loaded from the backend for 5001 has the expected
        // nickname.
        com.bytedance.sdk.account.c.b.setTestUser(UserInfo(5001, false))
        val token = AccountManager.loginWithPassword("+1 5550100", "secret1", "")
        waitFor("the profile") { AccountManager.getUserData().nickname == "Mira Quell" }
        assertTrue(AccountManager.isLoggedIn())
        assertEquals("5001", AccountManager.getUserId())
        // Exactly one event is posted; it carries the token loginWithPassword returned, user id
        // 5001 and the phone platform.
        assertEquals(LoginEvent(token, 5001, com.aldenor.android.bach.common.Platform.phone), logins.single())

        AccountManager.logout()
        assertFalse(AccountManager.isLoggedIn())
        // Once signed out, the user id reads "0".
        assertEquals("0", AccountManager.getUserId())
    }

    @Test
    fun aUserTheBackendDoesNotKnowIsSignedUp() {
        // The backend does not know 777, so its profile comes from sign-up with a generated
        // nickname, and the event is marked new.
        com.bytedance.sdk.account.c.b.setTestUser(UserInfo(777, true))
        AccountManager.loginWithPhoneCode("+1 5550177", "1234", "")
        waitFor("the new profile") { AccountManager.getUserData().nickname == "Listener 777" }
        assertEquals("777", AccountManager.getUserId())
        assertTrue(logins.single().isNew)
    }

    @Test
    fun aRefusedLoginLeavesTheUserLoggedOut() {
        // No test user is set, so the login is refused; one event still arrives, carrying the
        // token and the error.
        AccountManager.logout()
        val token = AccountManager.loginWithPassword("+1 5550100", "secret1", "")
        waitFor("the answer") { logins.isNotEmpty() }
        assertEquals(token, logins.single().id)
        assertEquals(com.bytedance.sdk.account.c.b.UNAVAILABLE, logins.single().error.code)
        assertFalse(AccountManager.isLoggedIn())
    }
}
