/*
 * Runs LoginActivity and its pages under Robolectric, starting signed out each time. It covers the
 * landing buttons, the country picker, phone sign-in by code, registration, password reset, the
 * wrong-password and captcha path, and refused input. The test user on the account service and
 * GoogleSignIn's test result decide how each sign-in answers, and both are cleared after every
 * test. Success is recognised by the activity finishing with AccountManager holding the expected
 * user id; refusal is recognised by toast or alert text compared with the app's strings.
 */
package com.aldenor.android.bach.user.account

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.region.Regions
import com.aldenor.android.bach.setting.LanguageFragment
import com.aldenor.android.bach.setting.RegionActivity
import com.aldenor.android.bach.setting.RegionFragment
import com.aldenor.android.bach.user.widget.CaptchaDialog
import com.bytedance.sdk.account.UserInfo
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/**
 * The login screens as the app runs them: the landing page's three entries, phone sign-in by SMS
 * code with the country code picker, registration and password reset, and the inputs they refuse.
 */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * Set in setUp and used to look up the strings the screens show.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // null starts the app with no signed-in user; logout and idle then clear anything left in
        // the shared account object.
        TestBackend.startApp(null)
        FacebookSdk.sdkInitialize(app)
        AccountManager.logout()
        idle()
    }

    @After
    fun tearDown() {
        // Clears both test answers, so the next test's sign-ins start with none.
        com.bytedance.sdk.account.c.b.setTestUser(null)
        GoogleSignIn.setTestResult(null)
        AccountManager.logout()
        idle()
    }

    /**
     * Runs what is due on the main looper now without moving its clock; only the resend test
     * advances time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // ToastUtil writes its text into the toast's own view.
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvToastContent)?.text?.toString()


    /**
     * The returned activity has been through create, start and resume.
     */
    private fun open(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * The page on show is the last visible fragment, so a page pushed over another one wins.
     */
    private fun LoginActivity.page(): Any? = supportFragmentManager.fragments.lastOrNull { it.isVisible }

    /**
     * The Facebook button opens FacebookActivity for a result, and the free sign-up opens
     * RegisterFragment. Google with a test account then ends the login as user 5003.
     */
    @Test
    fun theLandingPageOffersFacebookGoogleAndPhone() {
        val activity = open()
        activity.findViewById<View>(R.id.btnSignUpWithFacebook).performClick()
        assertEquals(FacebookActivity::class.java.name,
                shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        activity.findViewById<View>(R.id.btnSignUpFree).performClick()
        idle()
        assertTrue(activity.page() is RegisterFragment)

        // Google answers with an account, the account service signs it in: the login ends.
        com.bytedance.sdk.account.c.b.setTestUser(UserInfo(5003, false))
        GoogleSignIn.setTestResult(GoogleSignInAccount("code", "token", 0))
        activity.findViewById<View>(R.id.btnSignUpWithGoogle).performClick()
        // The Google button starts an activity for a result, which is answered by hand with
        // RESULT_OK so the activity's result handling runs.
        val google = shadowOf(activity).nextStartedActivityForResult
        assertEquals(10001, google.requestCode)
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK, Intent())
        waitFor("the login") { activity.isFinishing }
        assertEquals("5003", AccountManager.getUserId())
    }

    /**
     * With no Google test result set, the button shows the failure toast and the screen stays open
     * and signed out.
     */
    @Test
    fun withoutGoogleSignInTheLandingPageSaysItFailed() {
        val activity = open()
        activity.findViewById<View>(R.id.btnSignUpWithGoogle).performClick()
        idle()
        assertEquals(app.getString(R.string.alert_google_login_failed), toast())
        assertFalse(activity.isFinishing)
        assertFalse(AccountManager.isLoggedIn())
    }

    /**
     * Uses a Brazilian number: the confirm button stays off until a number is typed, and the
     * picker's choice sets the code to +55. The SMS code page then signs in as 5004 once a code is
     * entered.
     */
    @Test
    fun aPhoneNumberSignsInWithItsSmsCode() {
        val activity = open()
        activity.findViewById<View>(R.id.btnSignUpFree).performClick()
        idle()
        val register = activity.page() as RegisterFragment
        val confirm = activity.findViewById<View>(R.id.rlConfirm)
        assertFalse(confirm.isEnabled)

        // The country code picker: a language, then one of its countries.
        activity.findViewById<View>(R.id.regionButton).performClick()
        // The picker runs as its own activity, built from the intent that the register page
        // started.
        val picker = Robolectric.buildActivity(RegionActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        idle()
        val language = picker.supportFragmentManager.fragments.single() as LanguageFragment
        // Picks the Portuguese entry of type 0 in the first sorted list, which opens a country
        // page.
        language.onRegionClick(Regions.sortedRegions.first.first { it.type == 0 && it.value.language == "pt" })
        idle()
        val country = picker.supportFragmentManager.fragments.last { it.isVisible } as RegionFragment
        country.onRegionClick(Regions.getRegions(Locale("pt")).first.first { it.value.country == "BR" })
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker).resultIntent
        assertEquals("BR", (result.getSerializableExtra("region") as Locale).country)
        // The picker's result is passed to the register page by hand, since the picker was built
        // as a separate activity.
        register.onActivityResult(10111, Activity.RESULT_OK, result)
        assertEquals("+55", activity.findViewById<TextView>(R.id.region_code).text.toString())

        com.bytedance.sdk.account.c.b.setTestUser(UserInfo(5004, false))
        activity.findViewById<EditText>(R.id.etRegisterPhoneNumber).setText("11 5550104")
        // Typing a number is what enables confirm.
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        waitFor("the code page") { activity.page() is PasswordFragment }

        // An empty code is refused; the code signs in.
        activity.findViewById<View>(R.id.ivSetPasswordConfirm).performClick()
        // The empty code is refused with its own toast; the same page then accepts 1234.
        idle()
        assertEquals(app.getString(R.string.password_sms_code_empty), toast())
        activity.findViewById<EditText>(R.id.etInputVerificationCode).setText("1234")
        activity.findViewById<View>(R.id.ivSetPasswordConfirm).performClick()
        waitFor("the login") { activity.isFinishing }
        assertEquals("5004", AccountManager.getUserId())
    }

    /**
     * Jumps straight to the set-password page for a phone; the action's name in the bundle tells
     * the page which flow it serves.
     */
    private fun openPasswordPage(action: UserAction): LoginActivity {
        val activity = open()
        activity.moveToPage(LoginActivity.Page.RegisterSetPassword, android.os.Bundle().apply {
            putString("PHONE_ACCOUNT", "+1 5550105")
            putString("SET_PASSWORD_TYPE", action.name)
        })
        idle()
        return activity
    }

    /**
     * Even with a code filled in, "123" is refused for its length. A longer password signs up user
     * 778 and leads to the profile page, which requires a nickname and sends the saved one to the
     * backend.
     */
    @Test
    fun registeringRefusesAShortPasswordAndTheNewUserNamesThemselves() {
        val activity = openPasswordPage(UserAction.REGISTER)
        activity.findViewById<EditText>(R.id.etInputVerificationCode).setText("1234")
        activity.findViewById<EditText>(R.id.etSetNewPassword).setText("123")
        activity.findViewById<View>(R.id.ivSetPasswordConfirm).performClick()
        idle()
        assertEquals(app.getString(R.string.password_length_desc), toast())

        // A new user goes on to the profile page.
        com.bytedance.sdk.account.c.b.setTestUser(UserInfo(778, true))
        activity.findViewById<EditText>(R.id.etSetNewPassword).setText("secret78")
        activity.findViewById<View>(R.id.ivSetPasswordConfirm).performClick()
        waitFor("the profile page") { activity.page() is NewProfileFragment }
        // The user id is already set before the profile is saved.
        assertEquals("778", AccountManager.getUserId())

        // There a nickname is required; the saved one reaches the backend and the login ends.
        activity.findViewById<View>(R.id.saveButton).performClick()
        idle()
        assertEquals(app.getString(R.string.alert_nickname_empty), toast())
        activity.findViewById<EditText>(R.id.nameEdit).setText("Listener Two")
        activity.findViewById<View>(R.id.saveButton).performClick()
        waitFor("the saved profile") { activity.isFinishing }
        // Read straight from the backend rather than from the app, showing the nickname was stored
        // there.
        val me = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(TestBackend.server.baseUrl() + "anote/v1/me?id=778").build())
                .execute().body()!!.string()
        assertEquals("Listener Two", org.json.JSONObject(me).getJSONObject("user").getString("nickname"))
    }

    /**
     * The resend view must be clickable again after the screen has been left and resumed and 61
     * seconds of main-looper time have passed.
     */
    @Test
    fun theCodeCanBeResentAfterTheScreenWasLeftAndCameBack() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        screen.get().moveToPage(LoginActivity.Page.RegisterSetPassword, android.os.Bundle().apply {
            putString("PHONE_ACCOUNT", "+1 5550107")
            putString("SET_PASSWORD_TYPE", UserAction.QUICK_LOGIN.name)
        })
        idle()
        // Leaves the screen and comes back before the clock moves.
        screen.pause().stop().start().resume()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        assertTrue(screen.get().findViewById<View>(R.id.tvCountDown).isClickable)
    }

    @Test
    fun resettingThePasswordSignsIn() {
        // Set before the page opens, so the reset's sign-in answers as 5005.
        com.bytedance.sdk.account.c.b.setTestUser(UserInfo(5005, false))
        val activity = openPasswordPage(UserAction.RESET_PASSWORD)
        activity.findViewById<EditText>(R.id.etInputVerificationCode).setText("1234")
        activity.findViewById<EditText>(R.id.etSetNewPassword).setText("newsecret")
        activity.findViewById<View>(R.id.ivSetPasswordConfirm).performClick()
        waitFor("the reset") { activity.isFinishing }
        assertEquals("5005", AccountManager.getUserId())
    }

    /** The sign-in service's registered user (5001, +86 5550101) signs up again: its password page. */
    private fun keptUsersPasswordPage(): LoginActivity {
        val activity = open()
        activity.findViewById<View>(R.id.btnSignUpFree).performClick()
        idle()
        activity.findViewById<EditText>(R.id.etRegisterPhoneNumber).setText("5550101")
        activity.findViewById<View>(R.id.rlConfirm).performClick()
        // A phone the sign-in service knows leads to LoginFragment, the password page, instead of
        // the code page.
        waitFor("the password page") { activity.page() is LoginFragment }
        return activity
    }

    /**
     * Types a password, taps login, then runs the posted work once.
     */
    private fun LoginActivity.logIn(password: String) {
        findViewById<EditText>(R.id.etLoginPassword).setText(password)
        findViewById<View>(R.id.btnLogin).performClick()
        idle()
    }

    /**
     * True when the latest alert dialog shows the retrieve-password message.
     */
    private fun retrievePasswordShown() =
        shadowOf(ShadowAlertDialog.getLatestAlertDialog())?.message == app.getString(R.string.login_retrieve_password)

    /**
     * A wrong password brings up the retrieve-password message and leaves the user signed out; the
     * right password then logs in as 5001.
     */
    @Test
    fun aRegisteredPhoneLeadsToItsPasswordPageWhereAWrongPasswordIsToldAndTheRightOneLogsIn() {
        val activity = keptUsersPasswordPage()
        activity.logIn("not-my-password")
        waitFor("the wrong password's message") { retrievePasswordShown() }
        assertFalse(AccountManager.isLoggedIn())
        activity.logIn("quiet-songs")
        waitFor("the login") { activity.isFinishing }
        assertEquals("5001", AccountManager.getUserId())
    }

    /**
     * Three wrong passwords bring the retrieve-password message, and a fourth brings a
     * CaptchaDialog. The message's positive button leads to the reset page, where the last four
     * characters of the sent SMS serve as the code. The new password then works on a fresh login.
     */
    @Test
    fun afterThreeWrongPasswordsACaptchaIsAskedAndAResetBySmsCodeGivesTheNewPassword() {
        var activity = keptUsersPasswordPage()
        repeat(3) { activity.logIn("not-my-password") }
        waitFor("the wrong password's message") { retrievePasswordShown() }
        activity.logIn("not-my-password")
        waitFor("the captcha") { (ShadowDialog.getLatestDialog() as? CaptchaDialog)?.isShowing == true }

        // the message's reset button: the SMS code sent to the phone and a new password
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The reset page is ready once it shows and an SMS has been sent.
        waitFor("the reset page") { activity.page() is PasswordFragment && com.bytedance.sdk.account.c.b.lastSms != null }
        // The last four characters of the sent SMS are entered as the code.
        activity.findViewById<EditText>(R.id.etInputVerificationCode).setText(com.bytedance.sdk.account.c.b.lastSms!!.takeLast(4))
        activity.findViewById<EditText>(R.id.etSetNewPassword).setText("louder-songs")
        activity.findViewById<View>(R.id.ivSetPasswordConfirm).performClick()
        waitFor("the reset") { activity.isFinishing }
        assertEquals("5001", AccountManager.getUserId())

        // Signing out and logging in again with the new password shows the reset was kept.
        AccountManager.logout()
        activity = keptUsersPasswordPage()
        activity.logIn("louder-songs")
        waitFor("the login") { activity.isFinishing }
        assertEquals("5001", AccountManager.getUserId())
    }

    /**
     * With no test user set, the login is refused with a toast, and the user stays signed out with
     * the screen still open.
     */
    @Test
    fun aRefusedPasswordLoginShowsTheErrorAndStaysSignedOut() {
        val activity = open()
        activity.moveToPage(LoginActivity.Page.InputPassword, android.os.Bundle().apply { putString("PHONE_ACCOUNT", "+1 5550106") })
        idle()
        activity.findViewById<EditText>(R.id.etLoginPassword).setText("secret")
        activity.findViewById<View>(R.id.btnLogin).performClick()
        // Any toast ends the wait; the test checks only that one appears.
        waitFor("the answer") { toast() != null }
        assertFalse(AccountManager.isLoggedIn())
        assertFalse(activity.isFinishing)
    }
}
