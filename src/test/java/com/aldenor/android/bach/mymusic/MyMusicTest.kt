/*
 * Drives the real main activity to the my tab and checks its rows, counts and the pages they open
 * against the local test backend. Each test calls openMyTab first, which points the app at the
 * backend, starts it with or without a user and sets up the activity; tearDown destroys the
 * activity and logs out. Rows are found by their visible text among the list's attached children,
 * and the backend's state is read directly over HTTP, so waits poll until page and backend agree.
 * Tests that change seed data, such as follows, songs and playlist names, change it back before
 * they end.
 */
package com.aldenor.android.bach.mymusic

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.LavaHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.StartRunner
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.app.MainActivity
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.app.init.ReactNativeInit
import com.aldenor.android.bach.artist.ArtistFragment
import com.aldenor.android.bach.collection.playlist.EditPlaylistFragment
import com.aldenor.android.bach.collection.playlist.PlaylistDetailFragment
import com.aldenor.android.bach.collection.playlist.PlaylistFragment
import com.aldenor.android.bach.mymusic.download.DownloadMusicFragment
import com.aldenor.android.bach.mymusic.adapter.ArtistAdapter
import com.aldenor.android.bach.rn.MyWebViewFragment
import com.aldenor.android.bach.setting.SettingsFragment
import com.aldenor.android.bach.track.ChooseMenuAdapter
import com.aldenor.android.bach.track.MenuAdapter
import com.aldenor.android.bach.track.TrackTestSupport.clickRow
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.bach.user.account.LoginActivity
import com.aldenor.android.bach.user.account.ProfileFragment
import com.facebook.FacebookSdk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The my tab of the main screen: My music, its entries and its playlists. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// Its own sandbox and server: the counts and playlists are the seed's.
@Config(qualifiers = "w400dp-h1200dp", instrumentedPackages = ["sandbox.mymusic"])
class MyMusicTest {
    /**
     * The controller is built with the test object but set up only in openMyTab, so every test
     * must call openMyTab before tearDown runs.
     */
    private val screen = Robolectric.buildActivity(MainActivity::class.java)
    private lateinit var activity: MainActivity

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
        // Logging out here means the next test starts from a guest state before openMyTab logs in
        // again.
        if (AccountManager.isLoggedIn()) AccountManager.logout()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Order matters: the backend's base URL is seeded before the app starts, and the SDK and bound
     * services are set up before the activity is created. A null uid starts a guest and skips the
     * pull-down, so no profile or playlists are fetched.
     */
    private fun openMyTab(uid: Long?): MyMusicFragment {
        StartRunner.seedBaseHost(TestBackend.server.baseUrl())
        TestBackend.startApp(uid)
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
        StartRunner.provideBoundServices(RuntimeEnvironment.getApplication())
        activity = screen.setup().get()
        // Selecting the profile item of the bottom bar puts MyMusicFragment on top of the host's
        // stack.
        activity.findViewById<BottomNavigationView>(R.id.bottomBar).selectedItemId = R.id.navigation_profile
        ShadowLooper.idleMainLooper()
        val page = top() as MyMusicFragment
        // pulled down: the user's profile and own playlists are fetched
        if (uid != null) page.view!!.findViewById<SmartRefreshLayout>(R.id.srfView).autoRefresh()
        return page
    }

    /**
     * The page on top: the last child fragment of the primary LavaHostFragment.
     */
    private fun top() = (activity.supportFragmentManager.primaryNavigationFragment as LavaHostFragment).childFragmentManager.fragments.last()

    /**
     * Only child views currently attached to the list are returned, so a row that is not laid out
     * counts as absent.
     */
    private fun rows(page: MyMusicFragment): List<View> {
        val list = page.view!!.findViewById<RecyclerView>(R.id.infoView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Matches a row whose labelView, tvTitle or tvUserName shows exactly the text; returns the
     * first match or null.
     */
    private fun row(page: MyMusicFragment, text: String): View? = rows(page).firstOrNull { row ->
        listOf(R.id.labelView, R.id.tvTitle, R.id.tvUserName).any { row.findViewById<TextView>(it)?.text?.toString() == text }
    }

    /**
     * With no row the safe calls yield null and toString() gives "null". A wait on "(7)" therefore
     * simply keeps polling until the row appears.
     */
    private fun count(page: MyMusicFragment, label: String) = row(page, label)?.findViewById<TextView>(R.id.tvCountView)?.text.toString()

    /**
     * The text of the latest toast's tvToastContent, or null if no toast has been shown.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvToastContent)?.text?.toString()

    private fun back() {
        activity.onBackPressed()
        // Draining after back lets the pop finish, so top() sees the page below.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theUserCountsAndEntriesShowAndOpen() {
        val page = openMyTab(5001)
        // 3 tracks + 1 playlist + 1 album + 2 artists collected, 3 recently played, the own playlist
        waitFor("the user's counts") { count(page, "Collected") == "(7)" && count(page, "Recently played") == "(3)" && row(page, "Mira's Morning") != null }
        assertTrue(row(page, "Mira Quell") != null && row(page, "Downloads") != null)
        // Besides the counts, the logged-in user gets the unread dot once the check answers.
        waitFor("the unread dot") { page.view!!.findViewById<View>(R.id.notifyPoint).visibility == View.VISIBLE }

        // Each entry is opened from My music and popped with back() before the next one is tapped.
        row(page, "Collected")!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(top() is CollectFragment)
        back()
        row(page, "Recently played")!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(top() is RecentlyFragment)
        back()
        row(page, "Downloads")!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(top() is DownloadMusicFragment)
        back()
        row(page, "Mira Quell")!!.findViewById<View>(R.id.profileButton).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(top() is ProfileFragment)
    }

    /**
     * Picks the pager page whose list adapter is an ArtistAdapter and returns the views of its
     * bound rows, skipping unbound positions. Returns null when no such list is attached.
     */
    private fun artistRows(page: CollectFragment) = page.view!!.findViewById<ViewPager>(R.id.viewpager).let { pager ->
        (0 until pager.childCount).mapNotNull { pager.getChildAt(it).findViewById<RecyclerView>(R.id.content) }.firstOrNull { it.adapter is ArtistAdapter }
    }?.let { list -> (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView } }

    private fun artistNames(page: CollectFragment) = artistRows(page)?.map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }

    /** The artists the backend holds as followed, newest first. */
    private fun followed() = JSONObject(OkHttpClient().newCall(Request.Builder().url(TestBackend.server.baseUrl() + "anote/v1/me/collection/artist").build())
        .execute().body()!!.string()).getJSONArray("artists").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("name") } }

    /** The artist page shown on top, loaded; taps its follow button. */
    private fun tapFollow() {
        // Waits until the artist page has more than two rows and row 0 is bound; the follow button
        // is on row 0. The same tap follows here and, at the end of the test, unfollows.
        val rows = (top() as ArtistFragment).view!!.findViewById<RecyclerView>(R.id.svArtist)
        waitFor("the artist page") { rows.adapter!!.itemCount > 2 && rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.collectView).performClick()
    }

    @Test
    fun theCollectedArtistsTabListsTheFollowedArtists() {
        val page = openMyTab(5001)
        waitFor("the collected row") { row(page, "Collected") != null }
        row(page, "Collected")!!.performClick()
        ShadowLooper.idleMainLooper()
        val collect = top() as CollectFragment
        collect.view!!.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // Draining on each poll lets the tab load; the seed follows exactly these two artists, in
        // this order.
        waitFor("the followed artists") { ShadowLooper.idleMainLooper(); artistNames(collect) == listOf("Velvet Orchard", "Sora Lindqvist") }

        // following one more from its artist page, then back: it is listed too, and its row opens it
        collect.navigate(R.id.action_to_artist, Bundle().apply { putString("artist_id", "1002") })
        ShadowLooper.idleMainLooper()
        tapFollow()
        waitFor("1002 followed") { followed().contains("Marlo Kestrel") }
        back()
        // Back on the tab, the list must match the backend's order exactly and hold three names,
        // the seed's two plus the new one.
        waitFor("the followed artists again") { ShadowLooper.idleMainLooper(); artistNames(collect) == followed() && followed().size == 3 }
        // The row index is the name's index in the shown list, so the tap hits that artist's own
        // row.
        artistRows(collect)!![artistNames(collect)!!.indexOf("Marlo Kestrel")].performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("1002", top().arguments!!.getString("artist_id"))
        // the seed's follows again
        tapFollow()
        waitFor("1002 unfollowed") { !followed().contains("Marlo Kestrel") }
    }

    /**
     * Reads tvCount, not the tvCountView used by count(); for example, "4 songs" for the seed
     * playlist.
     */
    private fun songCount(page: MyMusicFragment, title: String) = row(page, title)?.findViewById<TextView>(R.id.tvCount)?.text?.toString()

    /** The playlist's songs as the backend holds them, in its order. */
    private fun backendSongs(id: String) = JSONObject(OkHttpClient().newCall(Request.Builder()
        .url(TestBackend.server.baseUrl() + "anote/v1/playlist/detail?playlist_id=$id&max_cursor=0").build()).execute().body()!!.string())
        .getJSONArray("tracks").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("name") } }

    /**
     * Positions start at 1, so row 0 is skipped. An unbound row gives the string "null", so
     * comparisons with backendSongs fail until every row is bound.
     */
    private fun pageSongs(page: PlaylistFragment) = page.view!!.findViewById<RecyclerView>(R.id.svCollection).let { list ->
        (1 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tvSongName)?.text.toString() }
    }

    /** Taps the entry of the track menu just opened. */
    private fun tapMenu(label: Int) {
        val menu = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.menu_content)
        // Indices count only MenuItem entries, and the first menu position is not one of them,
        // hence the +1. A label missing from the menu gives -1, so position 0 is tapped.
        clickRow(menu, 1 + (menu.adapter as MenuAdapter).getItems().filterIsInstance<MenuAdapter.MenuItem>().map { it.label }.indexOf(label))
    }

    @Test
    fun addingToAndDeletingFromAPlaylistKeepItsCountAndItsPage() {
        val page = openMyTab(5001)
        // The seed playlist holds four songs; the test adds one and then removes it again.
        waitFor("the own playlist") { songCount(page, "Mira's Morning") == "4 songs" }
        // Collected → a song's menu → Add to playlist → Mira's Morning
        row(page, "Collected")!!.performClick()
        ShadowLooper.idleMainLooper()
        val pager = (top() as CollectFragment).view!!.findViewById<ViewPager>(R.id.viewpager)
        // Elvis binds tighter than >, so a missing list or adapter counts as 0 rows and the wait
        // goes on.
        waitFor("the collected songs") { ShadowLooper.idleMainLooper(); pager.findViewById<RecyclerView>(R.id.content)?.adapter?.itemCount ?: 0 > 1 }
        // The first RecyclerView with id content inside the pager, the songs tab's list.
        val songs = pager.findViewById<RecyclerView>(R.id.content)
        (1 until songs.adapter!!.itemCount).map { songs.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tvSongName).text == "Rooms Without Clocks" }.findViewById<View>(R.id.ivMore).performClick()
        tapMenu(R.string.common_track_menu_add_to_play_list)
        val choose = ShadowDialog.getLatestDialog().findViewById<View>(R.id.playlist_content).findViewById<RecyclerView>(R.id.choose_content)
        // The choose list has two rows before its playlists, so playlist 4004's row sits at 2 plus
        // its index.
        clickRow(choose, 2 + (choose.adapter as ChooseMenuAdapter).getItems().indexOfFirst { it.id == "4004" })
        // The addition is confirmed on the backend before going back.
        waitFor("the song added") { backendSongs("4004").size == 5 }
        back()
        // My music's row must show the new count after returning, without a manual refresh.
        waitFor("My music's count") { songCount(page, "Mira's Morning") == "5 songs" }

        // the playlist page, opened for the first time, lists all its songs in the backend's order
        row(page, "Mira's Morning")!!.findViewById<View>(R.id.playlistContent).performClick()
        ShadowLooper.idleMainLooper()
        val playlist = top() as PlaylistFragment
        // The page must list every backend song in the backend's order, with all rows bound.
        waitFor("the playlist's songs") { pageSongs(playlist) == backendSongs("4004") }
        // deleting the song from its track menu
        val rows = playlist.view!!.findViewById<RecyclerView>(R.id.svCollection)
        // Position is 1 plus the song's index among the page's songs, since row 0 is not a song.
        rows.findViewHolderForAdapterPosition(1 + pageSongs(playlist).indexOf("Rooms Without Clocks"))!!.itemView.findViewById<View>(R.id.ivMore).performClick()
        tapMenu(R.string.delete)
        // Both sides must agree: the backend is back to four songs and the page shows the same
        // list.
        waitFor("the song deleted") { backendSongs("4004").size == 4 && pageSongs(playlist) == backendSongs("4004") }
        back()
        waitFor("My music's count again") { songCount(page, "Mira's Morning") == "4 songs" }
        // renamed from its details, its row shows the new name; then the seed's name again
        rename(page, "Mira's Morning", "Sunday Slow Starts")
        rename(page, "Sunday Slow Starts", "Mira's Morning")
    }

    /** The own playlist's page → details → Edit → a new name → Done, and back to My music, whose row takes the name. */
    private fun rename(page: MyMusicFragment, from: String, to: String) {
        row(page, from)!!.findViewById<View>(R.id.playlistContent).performClick()
        ShadowLooper.idleMainLooper()
        (top() as PlaylistFragment).view!!.findViewById<View>(R.id.ivCover).performClick()
        ShadowLooper.idleMainLooper()
        val details = top() as PlaylistDetailFragment
        // The toolbar's edit item is passed straight to onMenuItemClick rather than clicked in a
        // menu.
        details.onMenuItemClick(details.view!!.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_edit))
        ShadowLooper.idleMainLooper()
        val name = (top() as EditPlaylistFragment).view!!.findViewById<EditText>(R.id.etName)
        // Waits until the field is filled with the current name, so setText below is not
        // overwritten by the load.
        waitFor("the name to edit") { name.text.toString() == from }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the keyboard comes up
        name.setText(to)
        top().view!!.findViewById<View>(R.id.tvDone).performClick()
        // Done is handled once the edit page has popped back to the details.
        waitFor("the edit saved") { top() is PlaylistDetailFragment }
        // Two backs: details to playlist, then playlist to My music.
        back()
        back()
        // The new name must be shown and the old one gone, so a stale row does not pass.
        waitFor("My music's row renamed") { row(page, to) != null && row(page, from) == null }
    }

    @Test
    fun theSettingsButtonOpensSettings() {
        // Even as a guest, the settings button opens settings directly.
        openMyTab(null).view!!.findViewById<View>(R.id.settingButton).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(top() is SettingsFragment)
    }

    @Test
    fun theMessagesButtonOpensTheMessagesPage() {
        val page = openMyTab(5001)
        // React Native is initialised before the tap, since the messages page that opens is a
        // MyWebViewFragment.
        ReactNativeInit.init2(RuntimeEnvironment.getApplication())
        page.view!!.findViewById<View>(R.id.notificationButton).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(top() is MyWebViewFragment)
    }

    @Test
    fun aPlaylistIsCreatedAndDeletedAfterConfirming() {
        val page = openMyTab(5001)
        waitFor("the own playlist") { row(page, "Mira's Morning") != null }
        // The plus button on the "My playlists" row opens the create dialog.
        row(page, "My playlists")!!.findViewById<View>(R.id.plusView).performClick()
        val create = ShadowDialog.getLatestDialog()
        create.findViewById<EditText>(R.id.etName).setText("Evening Walks")
        create.findViewById<View>(R.id.tvDone).performClick()
        waitFor("the new playlist") { row(page, "Evening Walks") != null }

        row(page, "Evening Walks")!!.findViewById<View>(R.id.rlDelete).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for both the row to vanish and a toast to appear, then checks the toast's text.
        waitFor("the deletion") { row(page, "Evening Walks") == null && toast() != null }
        assertEquals(activity.getString(R.string.playlist_message_delete_success), toast())
        // Deleting the new playlist leaves the seed playlist in place.
        assertTrue(row(page, "Mira's Morning") != null)
    }

    @Test
    fun loggedOutTheHeaderAndTheMessagesAskToLogIn() {
        val page = openMyTab(null)
        // For a guest the header row shows the login label instead of a user name.
        val header = row(page, activity.getString(R.string.mymusic_login))!!
        // The dot is INVISIBLE for a guest, not GONE.
        assertEquals(View.INVISIBLE, page.view!!.findViewById<View>(R.id.notifyPoint).visibility)
        header.performClick()
        // nextStartedActivity pops the oldest pending start, so each of the three taps is checked
        // against its own LoginActivity start.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        page.view!!.findViewById<View>(R.id.notificationButton).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // no playlists: the empty row offers to create one, which a guest logs in for
        rows(page).mapNotNull { it.findViewById<View>(R.id.createView) }.single().performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun withNotificationsSwitchedOffUnreadMessagesShowNoDot() {
        // AppConfig is shared across tests, so the flag is set back to false in finally even when
        // an assertion fails.
        AppConfig.cachedFlagTwo = true
        try {
            val page = openMyTab(5001)
            // the main screen's icon still gets the unread state
            waitFor("the unread check") { activity.findViewById<View>(R.id.ivViewRead).visibility == View.VISIBLE }
            // With the flag on, the tab hides both its dot and its notification button, leaving
            // them INVISIBLE.
            assertEquals(View.INVISIBLE, page.view!!.findViewById<View>(R.id.notifyPoint).visibility)
            assertEquals(View.INVISIBLE, page.view!!.findViewById<View>(R.id.notificationButton).visibility)
        } finally {
            AppConfig.cachedFlagTwo = false
        }
    }
}
