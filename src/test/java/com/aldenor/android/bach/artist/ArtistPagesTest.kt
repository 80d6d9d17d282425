/*
 * Exercises the artist pages against the TestBackend server's artist 1001, signed in as user 5001:
 * the artist page, its hot songs, its albums, and the manage screen. Pages are shown one at a time
 * in a TestScreen. Its global router records in asked each id and bundle a page asks to open, so
 * most tests check navigation by reading asked. artistPage opens the artist page and waits for its
 * rows. row scrolls a position into view and waits for its view holder. collectedArtists reads the
 * user's followed artists straight from the server, so follow and unfollow are checked where they
 * land.
 */
package com.aldenor.android.bach.artist

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.ListView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestScreen
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.artist.adapter.AlbumCoverAdapter
import com.aldenor.android.bach.artist.adapter.ArtistListAdapter
import com.aldenor.android.bach.common.repository.ArtistRepository
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.track.ManageTrackFragment
import com.aldenor.android.bach.track.TrackMenuDialog
import androidx.navigation.LavaHostFragment
import okhttp3.OkHttpClient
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ArtistPagesTest {
    /** Hosts the pages; what they asked to open (outside a navigation host, the global router gets it). */
    private val screen = TestScreen.plain()
    /**
     * Reading this getter creates the activity on first use, which comes after setUp has started
     * the app.
     */
    private val activity get() = screen.activity
    private val asked get() = screen.asked

    @Before
    fun setUp() {
        // The default uid 5001 starts the app signed in as the seed's user.
        TestBackend.startApp()
    }

    @After
    fun tearDown() {
        // the pages leave the message bus and the player's listeners as they found them
        screen.close()
    }

    /**
     * Every page here reads artist_id, so by default each one opens artist 1001.
     */
    private fun <T : Fragment> open(page: T, args: Bundle = Bundle().apply { putString("artist_id", "1001") }): T {
        return screen.open(page, args)
    }

    private fun collectedArtists(): String {
        val url = TestBackend.server.baseUrl() + "anote/v1/me/collection/artist"
        // This returns the raw response body; the tests only look for the quoted id inside it.
        return OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute().body()!!.string()
    }

    /** The artist page, loaded; returns its list. */
    private fun artistPage(): RecyclerView {
        val page = open(ArtistFragment())
        val list = page.view!!.findViewById<RecyclerView>(R.id.svArtist)
        // More than two items means rows beyond the header and the latest album have arrived.
        waitFor("the artist's rows") { list.adapter!!.itemCount > 2 }
        return list
    }

    private fun row(list: RecyclerView, position: Int): android.view.View {
        // A view holder exists only once the list has laid out that position, so the test scrolls
        // first and then waits.
        list.scrollToPosition(position)
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theArtistPageShowsItsDetailsFollowsAndPlaysItsHotSongs() {
        val list = artistPage()
        val adapter = list.adapter as ArtistListAdapter
        // header, latest album, hot songs section and its five songs, albums section and two rows of albums
        val types = (0 until adapter.itemCount).map { adapter.getItemViewType(it) }
        assertEquals(listOf(0, 1, 2, 3, 3, 3, 3, 3, 4, 5, 5), types)
        val header = row(list, 0)
        assertEquals("Velvet Orchard", header.findViewById<TextView>(R.id.tvArtist).text.toString())
        assertEquals("Velvet Orchard", activity.findViewById<TextView>(R.id.titleView).text.toString())
        // The heading counts all seven songs, although the artist page lists only five of them.
        assertEquals("All 7 songs", row(list, 2).findViewById<TextView>(R.id.countLabel).text.toString())

        // unfollow, then follow again (the seed's user follows this artist): the server's collection follows
        assertTrue(collectedArtists().contains("\"1001\""))
        // Each click toggles the follow. waitFor polls the server on every round until the change
        // shows there.
        row(list, 0).findViewById<android.view.View>(R.id.collectView).performClick()
        waitFor("the artist unfollowed") { !collectedArtists().contains("\"1001\"") }
        row(list, 0).findViewById<android.view.View>(R.id.collectView).performClick()
        waitFor("the artist followed") { collectedArtists().contains("\"1001\"") }

        // the third hot song plays in the list of the artist's hot songs
        row(list, 5).performClick()
        // Position 5 is the third song, since the songs start at position 3. It is therefore
        // played as TRACK_INDEX 2, in a queue of the artist's hot songs.
        assertEquals(R.id.navigation_play, asked.last().first)
        assertEquals(2, asked.last().second!!.getInt("TRACK_INDEX"))
        assertEquals("1001", PlayingQueueCache.playingList!![2].getArtists()[0].id)

        // all songs, all albums
        row(list, 2).performClick()
        // Position 2 is the hot songs heading, and position 8 is the albums heading.
        row(list, 8).performClick()
        assertEquals(listOf(R.id.action_to_hot_song, R.id.action_to_album_list), asked.takeLast(2).map { it.first })
        assertEquals("1001", asked.last().second!!.getString("artist_id"))
    }

    @Test
    fun anUnfollowTheServerRefusesLeavesTheArtistFollowed() {
        val list = artistPage()
        // This is the repository's live data for the artist; the test watches its collected flag.
        val artist = ArtistRepository().loadArtistLiveData("1001")
        waitFor("the followed artist") { artist.value?.collected == true }
        // signed out on the server's side: it refuses the unfollow
        TestBackend.session("0")
        try {
            row(list, 0).findViewById<android.view.View>(R.id.collectView).performClick()
            // After the refusal, collected is expected to return to true.
            waitFor("the artist followed again") { artist.value!!.collected }
        } finally {
            // The signed-in session is restored even if the wait fails, so later tests are not
            // left signed out.
            TestBackend.session("5001")
        }
    }

    @Test
    fun hotSongsListsThemAllPlaysOpensTheMenuAndManages() {
        artistPage()
        // The hot songs page replaces the artist page in the same screen.
        val page = open(ArtistHotSongFragment())
        val list = page.view!!.findViewById<ListView>(R.id.lvHotsong)
        // This page lists all 7 songs, not the 5 the artist page shows.
        waitFor("all hot songs") { list.adapter.count == 7 }

        // The last row, position 6, asks to play from index 6 in a queue of all 7 songs.
        list.performItemClick(null, 6, 6)
        assertEquals(R.id.navigation_play, asked.last().first)
        assertEquals(6, asked.last().second!!.getInt("TRACK_INDEX"))
        assertEquals(7, PlayingQueueCache.playingList!!.size)

        // The long click reports that it was handled and opens the track menu dialog. The dialog
        // is dismissed before the next step.
        assertTrue(list.onItemLongClickListener.onItemLongClick(list, null, 0, 0))
        assertTrue(ShadowDialog.getLatestDialog() is TrackMenuDialog && ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        page.view!!.findViewById<android.view.View>(R.id.ivManager).performClick()
        assertEquals(R.id.action_to_song_manage, asked.last().first)
        // The manage activity is built from the bundle the page asked with, as the router would
        // pass it.
        val manageScreen = Robolectric.buildActivity(ManageHotTrackActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ManageHotTrackActivity::class.java).putExtras(asked.last().second!!)).setup()
        val manage = manageScreen.get()
        val tracks = manage.supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment
        waitFor("the manage list") { tracks.getTracks().size == 7 }
        // When the manage list opens, its delete bar is not visible.
        assertFalse(tracks.view!!.findViewById<android.view.View>(R.id.llDelete).visibility == android.view.View.VISIBLE)
        // The manage activity is ended here, because screen.close only ends the screen's own
        // activity.
        manageScreen.pause().stop().destroy()
    }

    @Test
    fun albumsListTheArtistsAlbumsAndOpenOne() {
        artistPage()
        val page = open(ArtistAlbumFragment())
        val list = page.view!!.findViewById<ListView>(R.id.lvAlbums)
        val adapter = list.adapter as AlbumCoverAdapter
        // three albums, two to a row
        waitFor("the albums") { adapter.count == 2 && adapter.getAlbum(1) != null }
        // The view for row 1 is built straight from the adapter, without laying out the list.
        val row = adapter.getView(1, null, list)
        row.findViewById<android.view.View>(R.id.llCoverLeft).performClick()
        assertEquals(R.id.action_to_album, asked.last().first)
        // The album that is asked for is the one the adapter holds at index 1.
        assertEquals(adapter.getAlbum(1)!!.albumId, asked.last().second!!.getString("album_id"))
    }

    @Test
    fun refreshingTheAlbumsOrTheHotSongsStartsOverFromTheFirstPage() {
        artistPage()
        val page = open(ArtistAlbumFragment())
        val adapter = page.view!!.findViewById<ListView>(R.id.lvAlbums).adapter as AlbumCoverAdapter
        val viewModel = android.arch.lifecycle.ViewModelProviders.of(page).get(ArtistViewModel::class.java)
        // The wait lasts until loading has stopped and the three albums fill two rows, two and
        // then one.
        waitFor("the albums") { viewModel.loading.value == false && adapter.count == 2 }
        // the list held here lost its last album; a refresh brings all three back
        ArtistRepository().loadArtistLiveData("1001").value!!.albums.removeAt(2)
        AlbumPresenter(page).refreshAlbums()
        waitFor("the refresh") { viewModel.loading.value == false }
        assertEquals(2, adapter.count)

        val songs = open(ArtistHotSongFragment())
        val list = songs.view!!.findViewById<ListView>(R.id.lvHotsong)
        waitFor("all hot songs") { list.adapter.count == 7 }
        // The last song is removed from the cached artist. After the refresh, all 7 songs are
        // listed again.
        ArtistRepository().loadArtistLiveData("1001").value!!.tracks.removeAt(6)
        ArtistHotSongPresenter(songs).refreshHotSongs()
        val songsModel = android.arch.lifecycle.ViewModelProviders.of(songs).get(ArtistViewModel::class.java)
        waitFor("the songs' refresh") { songsModel.loading.value == false }
        assertEquals(7, list.adapter.count)
    }

    @Test
    fun theSearchTabOpensAnArtistWhoseHotSongsOpenTheManageScreen() {
        // A real navigation host with the search graph is made primary, so navigation goes through
        // it and not through the global router.
        val host = LavaHostFragment().apply { setGraph(R.navigation.search) }
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        fun top() = host.childFragmentManager.fragments.last()
        host.navController.navigate(R.id.action_to_artist, Bundle().apply { putString("artist_id", "1001") })
        waitFor("the artist page") { top() is ArtistFragment }
        val list = top().view!!.findViewById<RecyclerView>(R.id.svArtist)
        waitFor("the artist's rows") { list.adapter!!.itemCount > 2 }
        row(list, 2).performClick()
        waitFor("the hot songs page") { top() is ArtistHotSongFragment && top().view != null }
        top().view!!.findViewById<android.view.View>(R.id.ivManager).performClick()
        // Inside a navigation host, the manage screen starts as an activity from the test's
        // activity, with artist_id as an extra.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ManageHotTrackActivity::class.java.name, started.component!!.className)
        assertEquals("1001", started.getStringExtra("artist_id"))
    }
}
