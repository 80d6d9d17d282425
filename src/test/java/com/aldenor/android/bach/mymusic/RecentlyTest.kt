package com.aldenor.android.bach.mymusic

import android.support.v7.widget.RecyclerView
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestScreen
import com.aldenor.android.bach.common.repository.MyMusicRepository
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RecentlyTest {
    private val screen = TestScreen.plain()

    @After
    fun tearDown() {
        screen.close()
        TestBackend.stopPlayer()
    }

    @Test
    fun recentlyPlayedIsListedPlayedOpensTheMenuPlaysAllAndIsManaged() {
        TestBackend.startApp()
        TestBackend.bindPlayer()
        // the my tab has the user's counts when it opens the page
        AccountManager.refreshUserInfo(true)
        TestBackend.waitFor("the user's counts") { (MyMusicRepository().getUserData("5001").value?.countRecentlyPlayed ?: 0) > 0 }
        val page = screen.open(RecentlyFragment())
        // the server's list shows in place of the loading view (after the tracks played here before), as long as the
        // refreshed count says (a count cached by an earlier test may show first)
        var count = 0
        TestBackend.waitFor("the recently played tracks") {
            count = MyMusicRepository().getUserData("5001").value!!.countRecentlyPlayed
            page.view!!.findViewById<RecyclerView>(R.id.content)?.adapter?.itemCount == count + 1
        }
        val list = page.view!!.findViewById<RecyclerView>(R.id.content)
        fun row(position: Int): View {
            list.scrollToPosition(position)
            ShadowLooper.idleMainLooper()
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }

        // a track: the playing page opens on the list
        row(1).performClick()
        assertEquals(listOf(R.id.navigation_play), screen.askedIds())
        val shown = PlayingQueueCache.playingList!!.map { it.getTrackId() }
        assertEquals(count, shown.size)
        // its menu
        row(1).findViewById<View>(R.id.ivMore).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // play all
        row(0).findViewById<View>(R.id.ivPlayAll).performClick()
        TestBackend.waitFor("the list to play") { PlayerController.playlist.map { it.getTrackId() } == shown }
        // play all by its label: the list plays again from its first track
        PlayerController.playNext()
        TestBackend.waitFor("the next track") { PlayerController.getPlayingTrack()?.getTrackId() == shown[1] }
        row(0).findViewById<View>(R.id.tvPlayAllPrefix).performClick()
        TestBackend.waitFor("the list to play from its start") { PlayerController.getPlayingTrack()?.getTrackId() == shown[0] }
        // manage
        row(0).findViewById<View>(R.id.ivManager).performClick()
        assertEquals(R.id.action_to_song_manage, screen.askedIds().last())
    }
}
