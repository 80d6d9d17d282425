package com.aldenor.android.bach.mymusic

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.StartRunner
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.common.repository.MyMusicRepository
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.common.router.Navigator2
import com.aldenor.android.common.router.SceneHost
import com.aldenor.android.common.router.SceneState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RecentlyTest {
    private lateinit var host: ActivityController<FragmentActivity>
    private val asked = ArrayList<Int>()
    private val router = object : Navigator2.GlobalRouter {
        override fun route(host: SceneHost, id: Int, bundle: Bundle?, state: SceneState?) {
            asked.add(id)
        }
    }

    @After
    fun tearDown() {
        host.pause().stop().destroy()
        Navigator2.unregister(router)
        PlayerController.pause()
        PlayerController.setStartPending(false)
        PlayerController.resetCacheHint()
    }

    @Test
    fun recentlyPlayedIsListedPlayedOpensTheMenuPlaysAllAndIsManaged() {
        TestBackend.startApp()
        val app = RuntimeEnvironment.getApplication()
        StartRunner.provideBoundServices(app)
        PlayerController.bindPlayerService(app)
        Navigator2.register(router)
        // the my tab has the user's counts when it opens the page
        AccountManager.refreshUserInfo(true)
        TestBackend.waitFor("the user's counts") { (MyMusicRepository().getUserData("5001").value?.countRecentlyPlayed ?: 0) > 0 }
        val count = MyMusicRepository().getUserData("5001").value!!.countRecentlyPlayed
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val page = RecentlyFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // the server's list shows in place of the loading view (after the tracks played here before)
        TestBackend.waitFor("the recently played tracks") { page.view!!.findViewById<RecyclerView>(R.id.content)?.adapter?.itemCount == count + 1 }
        val list = page.view!!.findViewById<RecyclerView>(R.id.content)
        fun row(position: Int): View {
            list.scrollToPosition(position)
            ShadowLooper.idleMainLooper()
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }

        // a track: the playing page opens on the list
        row(1).performClick()
        assertEquals(listOf(R.id.navigation_play), asked)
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
        // manage
        row(0).findViewById<View>(R.id.ivManager).performClick()
        assertEquals(R.id.action_to_song_manage, asked.last())
    }
}
