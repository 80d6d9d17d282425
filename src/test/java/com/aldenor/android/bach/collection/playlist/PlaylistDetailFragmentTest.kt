/*
 * Tests the playlist details page from two viewpoints: its owner and another user. The open helper
 * first fetches the playlist through the repository, then opens the details fragment in a screen
 * built on an AppCompat activity and drains the main looper. The owner's test compares the shown
 * texts with the fetched entity and checks that the edit menu item records one navigation request.
 * The other test opens the report dialog, picks a reason, and reads the reports the backend's
 * server stored via reflection. The screen is closed after each test.
 */
package com.aldenor.android.bach.collection.playlist

import android.os.Bundle
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestScreen
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.repository.PlaylistRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.arch.ValueResource
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The playlist details page, signed in as 5001: the owner of 4004 may edit it, and 4001 (someone
 * else's) can be reported.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.aldenor.android.bach.collection"])
class PlaylistDetailFragmentTest {
    /**
     * The theme is set on the activity when the screen is built, before any fragment is opened
     * into it.
     */
    private val screen = TestScreen(AppCompatActivity::class.java).also { it.controller.get().setTheme(R.style.Theme_AppCompat) }

    @Before
    fun setUp() {
        TestBackend.startApp()
    }

    @After
    fun tearDown() = screen.close()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /** The playlist page loads it before its details open. */
    private fun open(id: String): Pair<PlaylistDetailFragment, PlaylistEntity> {
        var loaded: PlaylistEntity? = null
        PlaylistRepository().fetchPlaylistDetail(id, "0", true).addObserver(object : OrderedErrorHandler<ValueResource<PlaylistEntity?>>() {
            override fun onError(baseError: ValueResource<PlaylistEntity?>?, errorCode: ErrorCode) {
                loaded = baseError?.data
            }
        })
        waitFor("playlist $id") { loaded != null }
        val fragment = screen.open(PlaylistDetailFragment(), Bundle().apply { putString("playlist_id", id) })
        idle()
        // The fetched entity is returned with the page so assertions compare against server data
        // instead of literals.
        return fragment to loaded!!
    }

    private fun text(fragment: PlaylistDetailFragment, id: Int) = fragment.view!!.findViewById<TextView>(id).text.toString()

    @Test
    fun theOwnerSeesTheInformationAndMayEdit() {
        val (fragment, playlist) = open("4004")
        assertEquals(playlist.title, text(fragment, R.id.tvCollectionName))
        assertEquals("Mira Quell", text(fragment, R.id.tvCollectionArtist))
        assertEquals(playlist.description, text(fragment, R.id.tvIntro))
        // Only the end of the count label is checked, a space and then the number, so any leading
        // wording passes.
        assertTrue(text(fragment, R.id.tvTrackCount).endsWith(" ${playlist.trackCount}"))
        // INVISIBLE rather than GONE: for the owner the report row keeps its space but is not
        // shown.
        assertEquals(View.INVISIBLE, fragment.view!!.findViewById<View>(R.id.rlReport).visibility)

        val toolbar = fragment.view!!.findViewById<Toolbar>(R.id.toolbar)
        // The menu click is delivered by calling the fragment's listener directly, not through the
        // toolbar's views.
        fragment.onMenuItemClick(toolbar.menu.findItem(R.id.action_edit))
        // single() also asserts that exactly one navigation request was recorded.
        val (id, args) = screen.asked.single()
        assertEquals(R.id.action_to_edit_playlist, id)
        assertEquals("4004", args!!.getString("playlistId"))
    }

    @Test
    fun othersReportItWithItsIdAndTheChosenReason() {
        val (fragment, _) = open("4001")
        val report = fragment.view!!.findViewById<View>(R.id.rlReport)
        assertEquals(View.VISIBLE, report.visibility)
        report.performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lvReport)
        // The item at position 1 is the reason the test expects to be stored as "explicit".
        list.performItemClick(list, 1, 1)

        // The server's private store field and its reports list are read by reflection; the list
        // is fetched once and then polled.
        val field = TestBackend.server.javaClass.getDeclaredField("store").apply { isAccessible = true }
        val store = field.get(TestBackend.server)
        @Suppress("UNCHECKED_CAST")
        val reports = store.javaClass.getDeclaredField("reports").apply { isAccessible = true }.get(store) as List<JsonObject>
        waitFor("the report") { reports.any { it.get("group_id")?.asString == "4001" } }
        // The last matching report is used, so an earlier report for 4001 in the same store does
        // not decide the check.
        assertEquals("explicit", reports.last { it.get("group_id")?.asString == "4001" }.get("err").asString)
    }
}
