/*
 * Robolectric tests drive the my tab's settings page, the feedback page reached from it and the
 * About screen, using a bare FragmentActivity that hosts a LavaHostFragment built from the my
 * navigation graph. setUp points the app at TestBackend's server and starts it, then commits the
 * host before any test runs. Each test calls open to navigate and gets back the newest child
 * fragment's view, then finds list rows by their label text and reads results from sub titles,
 * dialogs, toasts and started activities. tearDown destroys the activity, turns play on mobile
 * network back off, logs out if needed and drains the main looper, so no state carries into the
 * next test.
 */
package com.aldenor.android.bach.setting

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.graphics.Bitmap
import android.widget.Switch
import android.widget.TextView
import androidx.navigation.LavaHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.StartRunner
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.debug.DebugActivity
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.AppUtil
import com.facebook.FacebookSdk
import com.google.gson.JsonObject
import com.lzy.imagepicker.bean.ImageItem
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The settings of My music (its settings button navigates to action_to_settings in the my tab),
 * the feedback page it leads to and the About screen.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w400dp-h1200dp")
class SettingsTest {
    /**
     * All three are rebuilt in every setUp: activity is the instance screen created, and host is
     * the navigation host committed into it.
     */
    private lateinit var screen: ActivityController<FragmentActivity>
    private lateinit var activity: FragmentActivity
    private lateinit var host: LavaHostFragment

    @Before
    fun setUp() {
        StartRunner.seedBaseHost(TestBackend.server.baseUrl())
        TestBackend.startApp()
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
        // the my tab's host, as MainActivity's navigator makes it for the profile tab
        screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        activity = screen.get()
        host = LavaHostFragment().apply { setGraph(R.navigation.my) }
        // commitNow creates the host's view and nav controller right away, so open can navigate as
        // soon as setUp returns; as the primary navigation fragment, the host is the one that
        // handles back presses.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
    }

    @After
    fun tearDown() {
        // My music (the tab's first page) leaves the message bus with its page
        screen.pause().stop().destroy()
        // The switch setting survives the activity, and the first test turns it on, so it is reset
        // here.
        PlayerController.setIsPlayOnMobileNetworkEnable(false)
        // Only the log-out test ends logged out, so logout is called only when a user is still
        // logged in.
        if (AccountManager.isLoggedIn()) AccountManager.logout()
        // the user live data's posted logout reaches it before the next test
        idle()
    }

    /**
     * Runs every task queued on the main looper, which navigation, dialog clicks and posted values
     * need before the test reads views.
     */
    private fun idle() = ShadowLooper.idleMainLooper()

    /** What My music's settings button does (MyMusicTest taps it): navigate(R.id.action_to_settings) above My music. */
    private fun open(action: Int = R.id.action_to_settings): View {
        // Idling after navigate lets the new destination's fragment be created, so the last child
        // fragment is the page just opened; view!! throws if that fragment has no view.
        host.navController.navigate(action)
        idle()
        return host.childFragmentManager.fragments.last().view!!
    }

    /**
     * Only children currently laid out in rvList are searched, so a row scrolled off screen is not
     * found, and first throws when no label matches; children without a label view are skipped by
     * the safe call.
     */
    private fun row(page: View, label: Int): View {
        val list = page.findViewById<RecyclerView>(R.id.rvList)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.label)?.text == activity.getString(label) }
    }

    private fun subTitle(page: View, label: Int) = row(page, label).findViewById<TextView>(R.id.sub_title).text.toString()

    /**
     * Reads the text view inside the toast's own layout, not a plain toast message; this is null
     * when no toast has been shown or the layout lacks that view.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvToastContent)?.text?.toString()

    @Test
    fun mobileNetworkSwitchesAndAudioQualityAreSavedAndShownAgain() {
        var page = open()
        row(page, R.string.play_on_mobile_network).findViewById<Switch>(R.id.switchView).performClick()
        row(page, R.string.choose_audio_quality).performClick()
        val qualities = ShadowDialog.getLatestDialog() as AlertDialog
        // The item at position 1 is the one whose label is then expected to read
        // download_quality_good.
        qualities.listView.performItemClick(qualities.listView, 1, 1)
        idle()
        assertEquals(activity.getString(R.string.download_quality_good), subTitle(page, R.string.choose_audio_quality))

        // Navigating again builds a fresh settings page, so these assertions read values loaded
        // from storage rather than the views changed above.
        page = open()
        assertTrue(row(page, R.string.play_on_mobile_network).findViewById<Switch>(R.id.switchView).isChecked)
        // Only the play switch was tapped, so the download switch staying off shows the two
        // settings are stored apart.
        assertFalse(row(page, R.string.download_on_mobile_network).findViewById<Switch>(R.id.switchView).isChecked)
        assertEquals(activity.getString(R.string.download_quality_good), subTitle(page, R.string.choose_audio_quality))
    }

    @Test
    fun clearingTheCacheShowsTheSmallerSize() {
        // 5000 bytes shown in KB is 5000 / 1024 = 4.8828, printed to two decimals as 4.88 KB.
        File(activity.cacheDir, "cached").writeBytes(ByteArray(5000))
        val page = open()
        // The size is polled for because it is not yet shown when open returns.
        TestBackend.waitFor("the cache size") { subTitle(page, R.string.clean_cache) == "4.88 KB" }
        row(page, R.string.clean_cache).performClick()
        TestBackend.waitFor("the cleared cache") { subTitle(page, R.string.clean_cache) == "0 KB" }
        // The toast gives the amount that was freed, the 4.88 KB measured earlier, not the new
        // size.
        assertEquals(activity.getString(R.string.cache_clear_success, "4.88 KB"), toast())
    }

    @Test
    fun theEntriesOpenFeedbackAndAboutAndLogOut() {
        val page = open()
        row(page, R.string.setting_about).performClick()
        // About is a separate activity, so the click is checked through the next activity the
        // shadow recorded as started, not through navigation.
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        row(page, R.string.feedback_title).performClick()
        idle()
        assertTrue(host.childFragmentManager.fragments.last() is FeedbackFragment)
        // The back press reaches the host as primary navigation fragment and pops the feedback
        // page, so the settings page and its button are live again.
        activity.onBackPressed()
        idle()

        // According to the last assertion, this button exists only while a user is logged in, and
        // tapping it logs out.
        page.findViewById<View>(R.id.button).performClick()
        idle()
        assertFalse(AccountManager.isLoggedIn())
        // After logout the settings page closes itself, leaving just the tab's first page in the
        // host.
        TestBackend.waitFor("the page closing") { host.childFragmentManager.fragments.size == 1 }
        // logged out, the list has no log-out button
        assertTrue(open().findViewById<View>(R.id.button) == null)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun feedbackSendsTypeTextContactAndPhotosAndRefusesAnEmptyText() {
        // Settings is opened first, so feedback sits above it as it does when reached from the
        // settings list.
        open()
        val page = open(R.id.action_to_feedback)
        val feedback = host.childFragmentManager.fragments.last() as FeedbackFragment
        // With no type chosen and no text, the type is the first thing checked, so its alert is
        // the toast shown.
        page.findViewById<View>(R.id.tvSubmit).performClick()
        idle()
        assertEquals(activity.getString(R.string.alert_feedback_type), toast())
        (page.findViewById<View>(R.id.chooseView) as ViewGroup).getChildAt(1).performClick()
        // A type is now set but the text is still empty, so the content alert follows.
        page.findViewById<View>(R.id.tvSubmit).performClick()
        idle()
        assertEquals(activity.getString(R.string.alert_feedback_content), toast())

        // With native graphics, each 8x8 bitmap is compressed into PNG bytes, written to the cache
        // dir and wrapped as an ImageItem for the page to upload.
        val photos = ArrayList((1..3).map { i ->
            val png = ByteArrayOutputStream()
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
            ImageItem(File(activity.cacheDir, "photo$i.png").apply { writeBytes(png.toByteArray()) })
        })
        // The result goes straight to the fragment as a picker would deliver it, with the items
        // under extra_result_items.
        feedback.onActivityResult(105, Activity.RESULT_OK, Intent().putExtra("extra_result_items", photos))
        page.findViewById<EditText>(R.id.etContent).setText("the lyrics page is empty")
        page.findViewById<EditText>(R.id.etContact).setText("me@example.com")
        page.findViewById<View>(R.id.tvSubmit).performClick()

        // Reflection reaches the server's private store and its reports list, which holds the JSON
        // bodies received; the same list object is polled below, so new reports become visible to
        // waitFor.
        val store = TestBackend.server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(TestBackend.server)
        @Suppress("UNCHECKED_CAST")
        val reports = store.javaClass.getDeclaredField("reports").apply { isAccessible = true }.get(store) as List<JsonObject>
        TestBackend.waitFor("the feedback") { reports.any { it.get("content")?.asString == "the lyrics page is empty" } }
        // Among the reports, the feedback submission is taken to be the last one that carries a
        // feedback_id.
        val sent = reports.last { it.has("feedback_id") }
        assertEquals("suggestion", sent.get("type").asString)
        assertEquals("me@example.com", sent.get("contact").asString)
        assertEquals(3, sent.getAsJsonArray("pictures").size())
        // On success the page closes itself, and only then is the success toast checked.
        TestBackend.waitFor("the page closing") { !feedback.isVisible }
        assertEquals(activity.getString(R.string.feedback_success), toast())
    }

    @Test
    fun aboutShowsTheVersionCopiesItAndOpensTheDebugScreenForTesters() {
        // Granting the test permission adds a last row to About that opens DebugActivity.
        AppConfig.setAppPermissions(listOf("test"))
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        idle()
        val rows = about.findViewById<RecyclerView>(R.id.rvInfo)
        val version = rows.getChildAt(0).findViewById<TextView>(R.id.value)
        assertEquals(AppUtil.appVersionName, version.text.toString())
        // A long click on the version row copies the version name to the clipboard, which is read
        // back here.
        rows.getChildAt(0).performLongClick()
        val clipboard = about.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(AppUtil.appVersionName, clipboard.primaryClip!!.getItemAt(0).text.toString())
        rows.getChildAt(rows.childCount - 1).performClick()
        assertEquals(DebugActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)

        // Without permissions, a newly built About screen is checked to show just 5 rows.
        AppConfig.setAppPermissions(emptyList())
        val plain = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        idle()
        assertEquals(5, plain.findViewById<RecyclerView>(R.id.rvInfo).childCount)
    }

    @Test
    fun aToolbarScreenShowsTheKeyboardWhenAskedAndHidesItAgain() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val input = EditText(about)
        val keyboard = shadowOf(about.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
        // setKeyboardVisible shows or hides the soft keyboard for the given input, which the
        // shadow InputMethodManager records as visible or not.
        about.setKeyboardVisible(input, true)
        assertTrue(keyboard.isSoftInputVisible)
        about.setKeyboardVisible(input, false)
        assertFalse(keyboard.isSoftInputVisible)
    }
}
