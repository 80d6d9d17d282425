package com.aldenor.android.bach.feed

import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.StartRunner
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.feed.adapter.FeedAdapter
import com.aldenor.android.bach.feed.channel.RecommendFeedFragment
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.repository.FeedRepository
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.soloader.SoLoader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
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
class ChannelFeedTest {
    private lateinit var page: RecommendFeedFragment

    @Before
    fun setUp() {
        StartRunner.seedBaseHost(TestBackend.server.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        AppUtil.init(app)
        // what the Application does at its start (BachApplication is not in the build yet)
        if (!Fresco.hasBeenInitialized()) {
            SoLoader.setInTestMode()
            Fresco.initialize(app)
        }
        ErrorCode.init(app)
        AccountManager.init(app)
        StartRunner.provideBoundServices(app)
        PlayerController.bindPlayerService(app)
        // the channels as the discover page stored them
        var channelsStored = false
        FeedRepository().fetchFeedChannels().addObserver(object : OrderedErrorHandler<ArrayList<ChannelEntity>>() {
            override fun onError(baseError: ArrayList<ChannelEntity>?, errorCode: ErrorCode) {
                channelsStored = true
            }
        })
        waitFor("the channels") { channelsStored }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        page = RecommendFeedFragment().apply { arguments = Bundle().apply { putSerializable("channel_id", "6001") } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    }

    @After
    fun tearDown() {
        PlayerController.pause()
        PlayerController.setStartPending(false)
        PlayerController.resetCacheHint()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
    }

    private fun grid() = page.view!!.findViewById<RecyclerView>(R.id.lvRecommendList).adapter as FeedAdapter

    private fun ids() = grid().getItems().map { it.getInfoId() }

    private fun drag(layout: SmartRefreshLayout, fromY: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to fromY, MotionEvent.ACTION_MOVE to toY, MotionEvent.ACTION_UP to toY)) {
            layout.onTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        }
    }

    @Test
    fun theChannelPagesItsAlbumsAndPlaylistsAndLoadsMore() {
        waitFor("the first page") { grid().getItems().isNotEmpty() }
        assertEquals("Chill", page.view!!.findViewById<TextView>(R.id.channelName).text.toString())
        // the channel's albums and playlist (its tracks are not in the grid), a page at a time
        val channelItems = setOf("2007", "4001", "2003")
        val first = ids()
        assertTrue(first.toString(), first.size < 3 && channelItems.containsAll(first))

        drag(page.view!!.findViewById(R.id.ptrRecommendListContainer), 1000f, 100f)
        waitFor("the next page") { ids().size > first.size }
        assertEquals(channelItems, ids().toSet())
        assertEquals(first, ids().take(first.size))
    }

    @Test
    fun playPlaysARandomAlbumOrPlaylistOfTheChannel() {
        waitFor("the first page") { grid().getItems().isNotEmpty() }
        val before = PlayerController.playlist.map { it.getTrackId() }
        page.view!!.findViewById<TextView>(R.id.btnPlayAll).performClick()
        waitFor("a list to play") { PlayerController.playlist.map { it.getTrackId() } != before }
        val playing = PlayerController.playlist.map { it.getTrackId() }
        // the channel's albums and playlist, as the backend's data holds them
        val tracksOf = mapOf("2007" to listOf("3018", "3019", "3020", "3030"), "2003" to listOf("3006", "3007", "3008"),
            "4001" to listOf("3018", "3019", "3002", "3013", "3030", "3020"))
        assertTrue(playing.toString(), ids().any { tracksOf[it] == playing })
    }
}
