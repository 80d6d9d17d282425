package com.aldenor.android.bach.feed

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.StartRunner
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.feed.adapter.FeedAdapter
import com.aldenor.android.bach.feed.adapter.FeedTopListAdapter
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.router.Navigator2
import com.aldenor.android.common.router.SceneHost
import com.aldenor.android.common.router.SceneState
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.soloader.SoLoader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DiscoverTest {
    private lateinit var feed: FeedFragment
    /** What the feed asked to open: pages outside its own graph go to the global router (the main screen). */
    private val asked = ArrayList<Pair<Int, Bundle?>>()
    private val router = object : Navigator2.GlobalRouter {
        override fun route(host: SceneHost, id: Int, bundle: Bundle?, state: SceneState?) {
            asked.add(id to bundle)
        }
    }

    @Before
    fun setUp() {
        StartRunner.seedBaseHost(TestBackend.server.baseUrl())
        // the grid's albums and playlists lead the backend's feed, which earlier players may have paged on: start it over
        val store = TestBackend.server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(TestBackend.server)
        (store.javaClass.getDeclaredField("feedOffsets").apply { isAccessible = true }.get(store) as MutableMap<*, *>).clear()
        AppUtil.init(RuntimeEnvironment.getApplication())
        // what the Application does at its start (BachApplication is not in the build yet)
        if (!Fresco.hasBeenInitialized()) {
            SoLoader.setInTestMode()
            Fresco.initialize(RuntimeEnvironment.getApplication())
        }
        Navigator2.register(router)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        feed = FeedFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, feed).commitNow()
        ShadowLooper.idleMainLooper()
    }

    @After
    fun tearDown() = Navigator2.unregister(router)

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
    }

    private fun grid() = feed.view!!.findViewById<RecyclerView>(R.id.rvList).adapter as FeedAdapter

    private fun channels(): List<ChannelEntity> {
        val topList = feed.view!!.findViewById<RecyclerView>(R.id.feedTopList)
        return (topList.adapter as FeedTopListAdapter).getItems().filter { it.channelId.isNotEmpty() }
    }

    @Test
    fun theGridAndTheChannelsComeFromTheBackendAndPullRefreshesThem() {
        waitFor("feed items") { grid().getItems().isNotEmpty() }
        assertTrue(grid().getItems().all { it is AlbumInfo || it is PlaylistInfo })
        waitFor("channels") { channels().isNotEmpty() }
        assertEquals(listOf("Chill", "Electronic", "Rock", "Hip-Hop"), channels().map { it.channelName })
        // the daily mix and the chart are pinned above the channels
        assertEquals("Daily Mix", feed.view!!.findViewById<TextView>(R.id.tvDailyMixTitle).text.toString())
        assertEquals("Top 20 This Week", feed.view!!.findViewById<TextView>(R.id.tvHothitTitle).text.toString())

        val refresh = feed.view!!.findViewById<SmartRefreshLayout>(R.id.ptrFeedContainer)
        waitFor("the first refresh to finish") { refresh.state == RefreshState.None }
        val before = grid().getItems().map { it.getInfoId() }
        assertTrue(refresh.autoRefresh())
        waitFor("the refresh to finish") { refresh.state == RefreshState.None }
        val after = grid().getItems().map { it.getInfoId() }
        assertTrue(after.isNotEmpty() && after != before)
        assertEquals("${after.size} new items", refresh.findViewById<TextView>(R.id.tvMessage).text.toString())
    }

    @Test
    fun anAlbumOrAPlaylistOpensItsPage() {
        waitFor("feed items") { grid().getItems().any { it is AlbumInfo } && grid().getItems().any { it is PlaylistInfo } }
        val list = feed.view!!.findViewById<RecyclerView>(R.id.rvList)
        for (type in listOf(AlbumInfo::class.java, PlaylistInfo::class.java)) {
            val position = grid().getItems().indexOfFirst { type.isInstance(it) } + 1
            list.scrollToPosition(position)
            ShadowLooper.idleMainLooper()
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        val album = grid().getItems().first { it is AlbumInfo } as AlbumInfo
        val playlist = grid().getItems().first { it is PlaylistInfo } as PlaylistInfo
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
