/*
 * Opens the recommend feed page for channel 6001 against the test backend and checks what it shows
 * and plays. setUp starts the app logged out, binds the player and waits for the channel list to
 * be fetched before the page opens. One test pages through the channel's grid with a pull-up drag.
 * The other taps play all and checks that the player's new playlist matches the tracks of one
 * album or playlist shown in the grid.
 */
package com.aldenor.android.bach.feed

import android.os.Bundle
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.TestScreen
import com.aldenor.android.bach.feed.adapter.FeedAdapter
import com.aldenor.android.bach.feed.channel.RecommendFeedFragment
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.repository.FeedRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ChannelFeedTest {
    private lateinit var page: RecommendFeedFragment
    /**
     * A plain test screen: it hosts the fragment and records what the page asks to open.
     */
    private val screen = TestScreen.plain()

    @Before
    fun setUp() {
        TestBackend.startApp(uid = null)
        // The player is bound before the page opens and stopped again in tearDown.
        TestBackend.bindPlayer()
        // the channels as the discover page stored them
        var channelsStored = false
        // onError is where this request's answer arrives, with or without an error, so the flag
        // only tells that the fetch has finished.
        FeedRepository().fetchFeedChannels().addObserver(object : OrderedErrorHandler<ArrayList<ChannelEntity>>() {
            override fun onError(baseError: ArrayList<ChannelEntity>?, errorCode: ErrorCode) {
                channelsStored = true
            }
        })
        waitFor("the channels") { channelsStored }
        // The page reads the channel to show from the channel_id argument, here 6001.
        page = screen.open(RecommendFeedFragment(), Bundle().apply { putSerializable("channel_id", "6001") })
    }

    @After
    fun tearDown() {
        screen.close()
        TestBackend.stopPlayer()
    }

    /**
     * The grid's adapter cast to FeedAdapter; this throws if the view is gone or the adapter is of
     * another type.
     */
    private fun grid() = page.view!!.findViewById<RecyclerView>(R.id.lvRecommendList).adapter as FeedAdapter

    private fun ids() = grid().getItems().map { it.getInfoId() }

    /**
     * Sends down at fromY, then move and up at toY, all with the same timestamp and at x = 100.
     * Going from 1000 to 100 drags the content up, which asks the layout for the next page.
     */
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
        // The first page holds fewer than all three channel items and only items of this channel.
        assertTrue(first.toString(), first.size < 3 && channelItems.containsAll(first))

        drag(page.view!!.findViewById(R.id.ptrRecommendListContainer), 1000f, 100f)
        // Polls every 20 ms until the grid grows past the first page.
        waitFor("the next page", stepMs = 20) { ids().size > first.size }
        // After the second page the grid holds exactly the three channel items, and the first page
        // stays at the front in its original order.
        assertEquals(channelItems, ids().toSet())
        assertEquals(first, ids().take(first.size))
    }

    @Test
    fun playPlaysARandomAlbumOrPlaylistOfTheChannel() {
        waitFor("the first page") { grid().getItems().isNotEmpty() }
        // The playlist before the tap, so the wait below can tell when play all has replaced it.
        val before = PlayerController.playlist.map { it.getTrackId() }
        page.view!!.findViewById<TextView>(R.id.btnPlayAll).performClick()
        waitFor("a list to play") { PlayerController.playlist.map { it.getTrackId() } != before }
        val playing = PlayerController.playlist.map { it.getTrackId() }
        // the channel's albums and playlist, as the backend's data holds them
        val tracksOf = mapOf("2007" to listOf("3018", "3019", "3020", "3030"), "2003" to listOf("3006", "3007", "3008"),
            "4001" to listOf("3018", "3019", "3002", "3013", "3030", "3020"))
        // The match must be exact, in order, against the tracks of an item in the grid. An id
        // missing from tracksOf maps to null and never matches.
        assertTrue(playing.toString(), ids().any { tracksOf[it] == playing })
    }
}
