package com.aldenor.android.bach.feed

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.StartRunner
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.feed.channel.ManageRecommendTrackActivity
import com.aldenor.android.bach.feed.channel.dailymix.DailyMixFragment
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.track.ManageTrackFragment
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.router.Navigator2
import com.aldenor.android.common.router.SceneHost
import com.aldenor.android.common.router.SceneState
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.soloader.SoLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DailyMixTest {
    private lateinit var page: DailyMixFragment
    private lateinit var host: org.robolectric.android.controller.ActivityController<FragmentActivity>
    private val asked = ArrayList<Int>()
    private val router = object : Navigator2.GlobalRouter {
        override fun route(host: SceneHost, id: Int, bundle: Bundle?, state: SceneState?) {
            asked.add(id)
        }
    }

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
        Navigator2.register(router)
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = host.get()
        page = DailyMixFragment().apply { arguments = Bundle().apply { putSerializable("channel_id", "6100") } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    }

    @After
    fun tearDown() {
        // the page leaves the message bus as it goes
        host.pause().stop().destroy()
        Navigator2.unregister(router)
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

    private fun row(position: Int): View {
        val list = page.view!!.findViewById<RecyclerView>(R.id.svRecommendList)
        list.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theDailyMixPlaysAtOnceAndItsTracksPlayOpenTheirMenuAndAreManaged() {
        waitFor("the mix to play") {
            page.recommendListAdapter.getItems().size > 2 && PlayerController.playlist.size == page.recommendListAdapter.getItems().size - 2
        }
        val mix = PlayerController.playlist.map { it.getTrackId() }
        assertEquals(page.recommendListAdapter.getItems().size - 2, mix.size)

        // a track: the playing page opens on the mix at that track
        row(2).performClick()
        assertEquals(listOf(R.id.navigation_play), asked)
        assertEquals(mix, PlayingQueueCache.playingList!!.map { it.getTrackId() })

        // its menu
        row(2).findViewById<View>(R.id.ivMore).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // manage: the manage screen lists the mix
        page.view!!.findViewById<View>(R.id.ivManager).performClick()
        assertEquals(R.id.action_to_recommend_song_manage, asked.last())
        val manage = Robolectric.buildActivity(ManageRecommendTrackActivity::class.java, Intent()).setup().get()
        val tracks = (manage.supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment).getTracks()
        assertEquals(mix, tracks.map { it.getTrackId() })
    }
}
