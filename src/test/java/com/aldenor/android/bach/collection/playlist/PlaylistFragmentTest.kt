/*
 * Runs the playlist page inside a LavaHostFragment set to the search graph. Destinations in that
 * graph are really navigated to, and top() reads the newest child fragment; requests outside the
 * graph land in the screen's recorded list. Helpers call the backend's server over HTTP to read
 * track order and collection state, to create playlists for user 5001, and to poll until
 * asynchronous changes arrive. Touch helpers build motion events for dragging a row by its handle
 * and for pulling up to load more. tearDown resets the player's cache hint before closing the
 * screen.
 */
package com.aldenor.android.bach.collection.playlist

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.LavaHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestScreen
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.widget.CommonDialog
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.track.ManageTrackFragment
import com.aldenor.android.bach.track.MenuAdapter
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.user.profile.UserFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import okhttp3.FormBody
import okhttp3.OkHttpClient
import org.json.JSONObject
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
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The playlist page as the app opens it (the search tab's graph), signed in as 5001. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PlaylistFragmentTest {
    /** What has no destination in the graph (the player tab) goes to its global router. */
    private val screen = TestScreen.plain()
    /**
     * Created anew in setUp for each test; lateinit because it is added to the screen's running
     * activity there.
     */
    private lateinit var host: LavaHostFragment

    @Before
    fun setUp() {
        TestBackend.startApp()
        host = LavaHostFragment().apply { setGraph(R.navigation.search) }
        // Making the host the primary navigation fragment lets it handle navigation in this
        // activity; commitNow makes navController usable right away.
        screen.activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
    }

    @After
    fun tearDown() {
        // the player's service is not bound here: what play all asked of it is dropped
        PlayerController.resetCacheHint()
        screen.close()
    }

    /**
     * After a navigation has settled, the last child fragment of the host is the current
     * destination.
     */
    private fun top() = host.childFragmentManager.fragments.last()

    private fun open(id: String): PlaylistFragment {
        // Navigates by action id as the app does; idling the looper lets the fragment transaction
        // finish before top() is read.
        host.navController.navigate(R.id.action_to_playlist, Bundle().apply { putString("playlist_id", id) })
        ShadowLooper.idleMainLooper()
        val page = top() as PlaylistFragment
        // More than one item means tracks arrived after the header row.
        waitFor("the playlist") { list(page).adapter!!.itemCount > 1 }
        return page
    }

    private fun list(page: PlaylistFragment) = page.view!!.findViewById<RecyclerView>(R.id.svCollection)

    private fun row(list: RecyclerView, position: Int): View {
        // Rows are laid out lazily, so a position that never gets laid out stays null and this
        // wait times out.
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A long press on the row's drag handle, moved down by [rows] rows, let go. */
    private fun dragByHandle(row: View, list: RecyclerView, rows: Float) {
        val handle = row.findViewById<View>(R.id.ivHandle)
        // Window positions of handle and list are subtracted, because events dispatched to the
        // list use its own coordinates.
        val at = IntArray(2).also { handle.getLocationInWindow(it) }
        val origin = IntArray(2).also { list.getLocationInWindow(it) }
        // All events share one down time, as events of one gesture must.
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, dy: Float) = list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
            at[0] - origin[0] + handle.width / 2f, at[1] - origin[1] + handle.height / 2f + dy, 0))
        touch(MotionEvent.ACTION_DOWN, 0f)
        // Advancing the clock past the long-press timeout, with 100 ms to spare, lets the drag
        // start before the first move.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100L, TimeUnit.MILLISECONDS)
        // Four moves per row: for rows = 1.5 that is 6 steps of a quarter row each, ending 1.5 row
        // heights down, with 50 ms between steps for the list to follow.
        for (step in 1..(rows * 4).toInt()) {
            touch(MotionEvent.ACTION_MOVE, step * row.height / 4f)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        touch(MotionEvent.ACTION_UP, rows * row.height)
        // A second of idle time lets the drop settle and any request it triggers get under way.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    private fun menuLabels(): List<Int> {
        ShadowLooper.idleMainLooper()
        val menu = (ShadowDialog.getLatestDialog() as TrackMenuDialog).findViewById<RecyclerView>(R.id.menu_content)
        // Only entries of type MenuAdapter.MenuItem are kept, and their label resource ids are
        // returned in menu order.
        return (menu.adapter as MenuAdapter).getItems().filterIsInstance<MenuAdapter.MenuItem>().map { it.label }
    }

    private fun backend(path: String, vararg form: Pair<String, String>): JSONObject {
        val request = okhttp3.Request.Builder().url(TestBackend.server.baseUrl() + "anote/v1/" + path)
        // A GET when no form fields are given, a POST of the fields otherwise; the reply is parsed
        // as a JSON object, so a non-object body throws.
        if (form.isNotEmpty()) request.post(FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build())
        return JSONObject(OkHttpClient().newCall(request.build()).execute().body()!!.string())
    }

    /**
     * Track ids of the playlist in the order the server returns them, fetched with max_cursor=0.
     */
    private fun trackIds(id: String) = backend("playlist/detail?playlist_id=$id&max_cursor=0").getJSONArray("tracks")
        .let { tracks -> (0 until tracks.length()).map { tracks.getJSONObject(it).getString("id") } }

    /**
     * True when the quoted id of 4001 appears anywhere in the user's collected playlists JSON.
     */
    private fun collected() = backend("me/collection/playlist").toString().contains("\"4001\"")

    @Test
    fun someoneElsesPlaylistShowsPlaysCollectsSharesAndOpensItsOwner() {
        val page = open("4001")
        val view = page.view!!
        assertEquals("Rainy Window", view.findViewById<TextView>(R.id.tvCollectionName).text.toString())
        assertEquals("Lark Fennimore", view.findViewById<TextView>(R.id.tvCollectionArtist).text.toString())
        val ids = trackIds("4001")
        // One header row plus one row per track the server reports.
        assertEquals(1 + ids.size, list(page).adapter!!.itemCount)

        // a track plays in the playlist's queue; play all hands them on tagged with the playlist
        row(list(page), 3).performClick()
        assertEquals(R.id.navigation_play, screen.asked.last().first)
        // The whole playlist, in server order, becomes the playing queue, not just the clicked
        // track.
        assertEquals(ids, PlayingQueueCache.playingList!!.map { it.getTrackId() })
        view.findViewById<View>(R.id.llFloatingPlayall).findViewById<View>(R.id.ivPlayAll).performClick()
        // After play all, every queued track carries the playlist id in its extras.
        assertTrue(PlayingQueueCache.playingList!!.all { it.getExtras()?.id == "4001" })

        // no delete in the menu of someone else's playlist
        row(list(page), 1).findViewById<View>(R.id.ivMore).performClick()
        assertFalse(menuLabels().contains(R.string.delete))
        ShadowDialog.getLatestDialog().dismiss()

        // Starts uncollected, so the two clicks below test both directions.
        assertFalse(collected())
        view.findViewById<View>(R.id.collectView).performClick()
        waitFor("collected") { collected() }
        view.findViewById<View>(R.id.collectView).performClick()
        waitFor("uncollected") { !collected() }

        view.findViewById<View>(R.id.ivShare).performClick()
        (ShadowDialog.getLatestDialog() as CommonDialog).findViewById<ListView>(R.id.lvItems).performItemClick(null, 2, 2)
        val clip = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        assertTrue(clip!!.getItemAt(0).coerceToText(RuntimeEnvironment.getApplication()).contains("4001"))

        view.findViewById<View>(R.id.tvCollectionArtist).performClick()
        // The owner's name navigates within the graph to a UserFragment; its user_id must be the
        // owner 5003.
        ShadowLooper.idleMainLooper()
        assertEquals("5003", (top() as UserFragment).arguments!!.getString("user_id"))
    }

    private fun ownPlaylist(vararg tracks: Int): String {
        // Creates a public playlist for the signed-in user, then appends the tracks in the given
        // order as a bracketed list such as [3001,3002].
        val id = backend("me/playlist", "name" to "Owner's page", "is_public" to "true").getString("created_playlist")
        backend("me/playlist/track/append", "playlist_id" to id, "track_ids" to tracks.joinToString(",", "[", "]"))
        return id
    }

    @Test
    fun pullingUpLoadsTheNextPageOfTracks() {
        // 25 tracks: the first load shows 20 of them plus the header, so a second page is needed.
        val page = open(ownPlaylist(*(3001..3025).toList().toIntArray()))
        assertEquals(1 + 20, list(page).adapter!!.itemCount)
        val refresh = page.view!!.findViewById<SmartRefreshLayout>(R.id.pageContainer)
        // A down at y 2000 followed by a move and an up at 0 is an upward drag of 2000 pixels, the
        // pull-up gesture that asks for more.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 2000f, MotionEvent.ACTION_MOVE to 0f, MotionEvent.ACTION_UP to 0f)) {
            refresh.onTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0))
        }
        waitFor("the next page") { list(page).adapter!!.itemCount == 1 + 25 }
        // Waiting for the None state keeps the test from ending while the layout is still loading.
        waitFor("the load to finish") { refresh.state == RefreshState.None }
    }

    @Test
    fun theOwnerDeletesFromTheMenuManagesTheTracksAndEdits() {
        val id = ownPlaylist(3001, 3002, 3003, 3004)
        val page = open(id)

        // the menu of the owner's playlist deletes the track from it
        row(list(page), 1).findViewById<View>(R.id.ivMore).performClick()
        val menu = (ShadowDialog.getLatestDialog() as TrackMenuDialog).findViewById<RecyclerView>(R.id.menu_content)
        // Menu rows are one ahead of the label list, so the delete row sits at its label index
        // plus one.
        row(menu, 1 + menuLabels().indexOf(R.string.delete)).performClick()
        waitFor("3001 deleted") { trackIds(id) == listOf("3002", "3003", "3004") }
        // Header plus the three remaining tracks.
        waitFor("the page without it") { list(page).adapter!!.itemCount == 4 }

        // manage: its page loads once, with no loading dialog left; delete one after the confirm, drag another to the
        // end by its handle; the new order reaches the server, and the new list again on leaving
        fun loads() = ShadowDialog.getShownDialogs().count { it is LoadingDialog }
        val loadsBefore = loads()
        page.view!!.findViewById<View>(R.id.llFloatingPlayall).findViewById<View>(R.id.ivManager).performClick()
        // Builds the activity from the intent the page started, so it receives the same extras.
        val manage = Robolectric.buildActivity(ManagePlaylistActivity::class.java, TestBackend.awaitStartedActivity()).setup()
        val fragment = manage.get().supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment
        val tracks = fragment.view!!.findViewById<RecyclerView>(R.id.svPlaylist)
        // Waits for three tracks, a new loading dialog, and the latest dialog being hidden again.
        waitFor("the tracks to manage") { fragment.getTracks().size == 3 && loads() > loadsBefore && !ShadowDialog.getLatestDialog().isShowing }
        // The pause and idle leave room for a second load to appear before counting, so the
        // equality below would catch it.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(loadsBefore + 1, loads())
        // Selects row 1, which holds 3003, since the list is now 3002, 3003, 3004.
        row(tracks, 1).performClick()
        fragment.view!!.findViewById<View>(R.id.llDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("3003 deleted") { trackIds(id) == listOf("3002", "3004") && fragment.getTracks().size == 2 }
        // Drags row 0, 3002, 1.5 rows down, past 3004.
        dragByHandle(row(tracks, 0), tracks, 1.5f)
        waitFor("the dragged track's place") { trackIds(id) == listOf("3004", "3002") }
        // Tearing the activity down sends the list again; the order must still be 3004, 3002
        // afterwards.
        manage.pause().stop().destroy()
        waitFor("the new order") { trackIds(id) == listOf("3004", "3002") }

        // the owner edits from the details
        page.view!!.findViewById<View>(R.id.ivCover).performClick()
        ShadowLooper.idleMainLooper()
        val details = top() as PlaylistDetailFragment
        // The edit item is clicked through the fragment's listener; the edit page then opens in
        // the host with the same playlist id.
        details.onMenuItemClick(details.view!!.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_edit))
        ShadowLooper.idleMainLooper()
        assertEquals(id, (top() as EditPlaylistFragment).arguments!!.getString("playlistId"))
    }
}
