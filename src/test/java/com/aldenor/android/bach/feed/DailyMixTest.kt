/*
 * Opens the daily mix page for channel 6100 and checks that the mix starts playing as soon as it
 * loads. It then checks that tapping a track opens the playing page on that mix, that a track's
 * more button opens its menu, and that the manage button opens a manage screen listing the same
 * tracks. The playlist of PlayerController and PlayingQueueCache are shared state, so the test
 * reads them directly to compare against the page's rows.
 */
package com.aldenor.android.bach.feed

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestScreen
import com.aldenor.android.bach.feed.channel.ManageRecommendTrackActivity
import com.aldenor.android.bach.feed.channel.dailymix.DailyMixFragment
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.track.ManageTrackFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DailyMixTest {
    private lateinit var page: DailyMixFragment
    private val screen = TestScreen.plain()

    @Before
    fun setUp() {
        TestBackend.startApp(uid = null)
        TestBackend.bindPlayer()
        // The channel to show comes from the channel_id argument.
        page = screen.open(DailyMixFragment(), Bundle().apply { putSerializable("channel_id", "6100") })
    }

    @After
    fun tearDown() {
        // the page leaves the message bus as it goes
        screen.close()
        TestBackend.stopPlayer()
    }

    /**
     * Scrolls the list to the position and drains the main looper so the row is laid out and
     * bound. The !! throws if no holder is bound at that position.
     */
    private fun row(position: Int): View {
        val list = page.view!!.findViewById<RecyclerView>(R.id.svRecommendList)
        list.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theDailyMixPlaysAtOnceAndItsTracksPlayOpenTheirMenuAndAreManaged() {
        TestBackend.waitFor("the mix to play") {
            // The adapter holds two more items than the mix, so the wait needs at least three
            // items and a playlist of exactly items minus two. That is true only once the mix is
            // playing without any tap.
            page.recommendListAdapter.getItems().size > 2 && PlayerController.playlist.size == page.recommendListAdapter.getItems().size - 2
        }
        val mix = PlayerController.playlist.map { it.getTrackId() }
        assertEquals(page.recommendListAdapter.getItems().size - 2, mix.size)

        // a track: the playing page opens on the mix at that track
        row(2).performClick()
        // askedIds lists the destinations the page asked to navigate to; a track tap asks only for
        // the playing page.
        assertEquals(listOf(R.id.navigation_play), screen.askedIds())
        // The queue handed to the playing page holds the whole mix in the same order, not only the
        // tapped track.
        assertEquals(mix, PlayingQueueCache.playingList!!.map { it.getTrackId() })

        // its menu
        row(2).findViewById<View>(R.id.ivMore).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // manage: the manage screen lists the mix
        page.view!!.findViewById<View>(R.id.ivManager).performClick()
        // last(): the earlier play navigation is still in the recorded list.
        assertEquals(R.id.action_to_recommend_song_manage, screen.askedIds().last())
        // The manage activity is built with an empty Intent. Its fragment's list still equals the
        // mix, so the tracks do not reach it through intent extras.
        val manage = Robolectric.buildActivity(ManageRecommendTrackActivity::class.java, Intent()).setup().get()
        val tracks = (manage.supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment).getTracks()
        assertEquals(mix, tracks.map { it.getTrackId() })
    }
}
