/*
 * Opens the collect page for the started app's user and checks its two tabs. A tap on a collected
 * song opens the playing page with every collected song queued, and a tap on a collected artist
 * asks for the artist page. The pager keeps its pages as child views, so the test finds each tab's
 * list by id among them and tells the tabs apart by content, not by position.
 */
package com.aldenor.android.bach.mymusic

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestScreen
import com.aldenor.android.bach.playing.PlayingQueueCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CollectTest {
    private val screen = TestScreen.plain()

    @After
    fun tearDown() = screen.close()

    @Test
    fun theSongsTabPlaysACollectedTrackAndTheArtistsTabOpensAnArtist() {
        TestBackend.startApp()
        val page = screen.open(CollectFragment())
        val pager = page.view!!.findViewById<ViewPager>(R.id.viewpager)
        // Each pager child may hold a RecyclerView with id content; children without one are
        // dropped.
        fun lists() = (0 until pager.childCount).mapNotNull { pager.getChildAt(it).findViewById<RecyclerView>(R.id.content) }
        // The songs list is the first one with more than one row, since its row 0 is the play-all
        // row.
        fun shownList(): RecyclerView? = lists().firstOrNull { (it.adapter?.itemCount ?: 0) > 1 }

        // the songs tab: the user's collected tracks under the play-all row
        TestBackend.waitFor("the collected songs") { shownList() != null }
        val songs = shownList()!!
        // Position 1 is the first collected song, just below play-all.
        songs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf(R.id.navigation_play), screen.askedIds())
        // The queue holds every song row, so it is one shorter than the adapter; for example, 4
        // rows give 3 queued songs.
        assertEquals(songs.adapter!!.itemCount - 1, PlayingQueueCache.playingList!!.size)

        // the artists tab
        page.view!!.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        TestBackend.waitFor("the collected artists") {
            // The looper is drained on every poll so the tab switch and the artists' load can run.
            ShadowLooper.idleMainLooper()
            // The artists list is any list other than the songs list that has at least one row,
            // found only once the pager has moved to page 1.
            pager.currentItem == 1 && lists().any { it !== songs && (it.adapter?.itemCount ?: 0) > 0 }
        }
        val artists = lists().first { it !== songs && (it.adapter?.itemCount ?: 0) > 0 }
        artists.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(R.id.action_to_artist, screen.askedIds().last())
    }
}
