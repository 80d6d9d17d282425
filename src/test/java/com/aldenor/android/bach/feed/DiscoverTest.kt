/*
 * Opens the discover feed logged out against the test backend and checks its grid of albums and
 * playlists, the channel strip, the pinned titles, pull-to-refresh, and the navigation its taps
 * ask for. setUp resets the backend's stored feed offsets by reflection, so each test's grid
 * starts at the first page no matter what earlier tests fetched. Navigation is not performed: the
 * test screen records each requested destination id and its arguments in asked.
 */
package com.aldenor.android.bach.feed

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.TestScreen
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.feed.adapter.FeedAdapter
import com.aldenor.android.bach.feed.adapter.FeedTopListAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DiscoverTest {
    private lateinit var feed: FeedFragment
    /** What the feed asked to open: pages outside its own graph go to the global router (the main screen). */
    private val screen = TestScreen.plain()
    /**
     * A getter, so each read returns the screen's current record of requests rather than a copy
     * taken at construction.
     */
    private val asked get() = screen.asked

    @Before
    fun setUp() {
        TestBackend.startApp(uid = null)
        // the grid's albums and playlists lead the backend's feed, which earlier players may have paged on: start it over
        val store = TestBackend.server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(TestBackend.server)
        (store.javaClass.getDeclaredField("feedOffsets").apply { isAccessible = true }.get(store) as MutableMap<*, *>).clear()
        feed = screen.open(FeedFragment())
        // Drains the main looper so the fragment's first loads are posted before the tests wait on
        // them.
        ShadowLooper.idleMainLooper()
    }

    @After
    fun tearDown() = screen.close()

    private fun grid() = feed.view!!.findViewById<RecyclerView>(R.id.rvList).adapter as FeedAdapter

    /**
     * The top list's entries whose channelId is empty are dropped, leaving only the channels.
     */
    private fun channels(): List<ChannelEntity> {
        val topList = feed.view!!.findViewById<RecyclerView>(R.id.feedTopList)
        return (topList.adapter as FeedTopListAdapter).getItems().filter { it.channelId.isNotEmpty() }
    }

    @Test
    fun theGridAndTheChannelsComeFromTheBackendAndPullRefreshesThem() {
        waitFor("feed items") { grid().getItems().isNotEmpty() }
        // The grid shows only AlbumInfo and PlaylistInfo items.
        assertTrue(grid().getItems().all { it is AlbumInfo || it is PlaylistInfo })
        waitFor("channels") { channels().isNotEmpty() }
        assertEquals(listOf("Chill", "Electronic", "Rock", "Hip-Hop"), channels().map { it.channelName })
        // the daily mix and the chart are pinned above the channels
        assertEquals("Daily Mix", feed.view!!.findViewById<TextView>(R.id.tvDailyMixTitle).text.toString())
        assertEquals("Top 20 This Week", feed.view!!.findViewById<TextView>(R.id.tvHothitTitle).text.toString())

        val refresh = feed.view!!.findViewById<SmartRefreshLayout>(R.id.ptrFeedContainer)
        // The page refreshes once on its own; waiting for RefreshState.None first means before
        // holds that settled grid and autoRefresh starts from an idle layout.
        waitFor("the first refresh to finish", stepMs = 20) { refresh.state == RefreshState.None }
        val before = grid().getItems().map { it.getInfoId() }
        assertTrue(refresh.autoRefresh())
        waitFor("the refresh to finish", stepMs = 20) { refresh.state == RefreshState.None }
        val after = grid().getItems().map { it.getInfoId() }
        // The refresh must bring a non-empty grid that differs from the first one.
        assertTrue(after.isNotEmpty() && after != before)
        // The header message counts the items after the refresh; for example, six items read "6
        // new items".
        assertEquals("${after.size} new items", refresh.findViewById<TextView>(R.id.tvMessage).text.toString())
    }

    @Test
    fun anAlbumOrAPlaylistOpensItsPage() {
        waitFor("feed items") { grid().getItems().any { it is AlbumInfo } && grid().getItems().any { it is PlaylistInfo } }
        val list = feed.view!!.findViewById<RecyclerView>(R.id.rvList)
        for (type in listOf(AlbumInfo::class.java, PlaylistInfo::class.java)) {
            // Adapter positions run one ahead of getItems() indices, so item index 0 sits at list
            // position 1.
            val position = grid().getItems().indexOfFirst { type.isInstance(it) } + 1
            list.scrollToPosition(position)
            // Scrolling only requests a layout; draining the looper binds the holder, so the
            // lookup below finds it.
            ShadowLooper.idleMainLooper()
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        val album = grid().getItems().first { it is AlbumInfo } as AlbumInfo
        val playlist = grid().getItems().first { it is PlaylistInfo } as PlaylistInfo
        // Each record is a destination id paired with its argument Bundle, in the order of the
        // taps: album first, then playlist.
        assertEquals(listOf(R.id.action_to_album, R.id.action_to_playlist), asked.map { it.first })
        assertEquals(album.id, asked[0].second!!.getString("album_id"))
        assertEquals(playlist.id, asked[1].second!!.getString("playlist_id"))
    }

    @Test
    fun theSearchIconOpensSearch() {
        feed.view!!.findViewById<android.view.View>(R.id.ivSearch).performClick()
        assertEquals(listOf(R.id.navigation_search), asked.map { it.first })
    }
}
