/*
 * Opens DebugActivity and works its settings menu by finding rows by their label text and clicking
 * them, then checks the setting each row writes. The current page is the last fragment in the nav
 * host's child manager, so after every click that navigates, the main looper is idled before the
 * page is read. Switch rows are clicked twice, leaving each setting as it began. The host picker
 * and log page write DebugSettings directly, and tearDown points the base host back at the test
 * server.
 */
package com.aldenor.android.bach.debug

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.app.config.GuideConfig
import com.aldenor.android.bach.debug.function.AppInfoFragment
import com.aldenor.android.bach.debug.function.ChangeVersionFragment
import com.aldenor.android.bach.debug.function.HostSelectFragment
import com.aldenor.android.bach.debug.function.LogViewFragment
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The debug screen as About's "Debug" row opens it: its menu rows, each switch, and the pages they lead to. */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: the app-config objects of earlier tests keep the preferences of their own Application.
@Config(qualifiers = "w400dp-h1200dp", instrumentedPackages = ["sandbox.debug"])
class DebugScreenTest {
    private lateinit var activity: DebugActivity

    @Before
    fun setUp() {
        TestBackend.startApp()
        activity = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        // Idled once so the first menu page is in place before any test looks up a row.
        idle()
    }

    @After
    fun tearDown() {
        // Resets the host that the host-picker test may change, so later tests still reach the
        // test server.
        DebugSettings.baseHost = TestBackend.server.baseUrl()
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    /**
     * The nav host shows its current destination as the last child fragment, which changes only
     * once the looper is idled after navigating.
     */
    private fun page(): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.function) as NavHostFragment).childFragmentManager.fragments.last()

    /**
     * Searches only the RecyclerView's laid-out children, so a row must be laid out to be found.
     * The first matching label wins, and a missing one makes first throw NoSuchElementException.
     */
    private fun row(label: Int): View {
        val list = page().view!!.findViewById<RecyclerView>(R.id.functions)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.label)?.text == activity.getString(label) }
    }

    /**
     * Clicks the row's switch twice and checks that the flag flips and then returns, so the test
     * leaves every setting as it found it.
     */
    private fun toggle(label: Int, flag: () -> Boolean) {
        val before = flag()
        row(label).findViewById<Switch>(R.id.switchView).performClick()
        assertEquals(!before, flag())
        row(label).findViewById<Switch>(R.id.switchView).performClick()
        assertEquals(before, flag())
    }

    @Test
    fun theHostPickerSavesAValidHostInItsHistoryAndRefusesAnInvalidOne() {
        DebugSettings.debugHostHistory = listOf("not a host")
        row(R.string.setting_host).performClick()
        idle()
        val list = (page() as HostSelectFragment).view!!.findViewById<ListView>(R.id.history)
        fun click(host: String) {
            // Uses the adapter position as the child index, which holds only while the list is
            // unscrolled.
            val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == host }
            list.performItemClick(list.getChildAt(position), position, 0)
        }
        // Choosing the invalid entry leaves baseHost at the test server's URL.
        click("not a host")
        assertEquals(TestBackend.server.baseUrl(), DebugSettings.baseHost)
        click("http://testing.example")
        assertEquals("http://testing.example", DebugSettings.baseHost)
        // Both entries remain in the history after the valid one is chosen.
        assertTrue(DebugSettings.debugHostHistory.containsAll(listOf("http://testing.example", "not a host")))
    }

    @Test
    fun eachMenuRowActsOnItsOwnSetting() {
        toggle(R.string.setting_debug_switch) { DebugSettings.isDebuggable }
        toggle(R.string.setting_immersion_switch) { DebugSettings.isPlayerType }
        toggle(R.string.setting_darktheme_switch) { DebugSettings.isDarkTheme }
        toggle(R.string.setting_top_list_switch) { DebugSettings.isChannelType }
        toggle(R.string.setting_related_switch) { DebugSettings.isRelatedType }
        toggle(R.string.setting_rn_downgrade) { DebugSettings.isRnDowngrade }

        row(R.string.setting_region).performClick()
        val regions = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 2 of the region dialog is expected to set IP region br and locale country Brazil.
        regions.listView.performItemClick(regions.listView, 2, 2)
        assertEquals("br", AppConfig.getIpRegion())
        assertEquals("Brazil", DebugSettings.getLocaleCountry())

        // Set to false first so the click's effect can be seen: the row must mark the related page
        // as shown.
        GuideConfig.setRelatedPageShown(false)
        row(R.string.setting_clear_guide).performClick()
        assertTrue(GuideConfig.isRelatedPageShown())

        row(R.string.setting_taste_builder).performClick()
        // Taste builder is opened by an implicit intent whose action is taste_builder.
        assertEquals("taste_builder", shadowOf(activity).nextStartedActivity.action)

        row(R.string.setting_version).performClick()
        idle()
        assertTrue(page() is ChangeVersionFragment)
    }

    @Test
    fun appInfoCopiesAValueAndTheLogPageSavesTheAppLogHost() {
        row(R.string.setting_about_info).performClick()
        idle()
        val infos = (page() as AppInfoFragment).view!!.findViewById<ListView>(R.id.infosView)
        // The first row of the app info list shows the uid, 5001 in this setup, and a long click
        // on it copies that value to the clipboard.
        val uid = infos.getChildAt(0).findViewById<TextView>(R.id.host)
        assertEquals("5001", uid.text.toString())
        uid.performLongClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("5001", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Back returns to the menu, so the log view row can be found.
        activity.onBackPressed()
        idle()
        row(R.string.setting_logview).performClick()
        idle()
        val log = (page() as LogViewFragment).view!!
        // Saving the typed address stores it as DebugSettings.appServerHost.
        log.findViewById<EditText>(R.id.etLogView).setText("127.0.0.1:9")
        log.findViewById<View>(R.id.bnSaveIp).performClick()
        assertEquals("127.0.0.1:9", DebugSettings.appServerHost)
        // The data log verify button shows a dialog and leaves the activity running.
        log.findViewById<View>(R.id.btnDataLogVerify).performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)
    }
}
