package com.aldenor.android.bach.tastebuilder

import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.RecyclerView
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.app.MainActivity
import com.aldenor.android.bach.app.SplashActivity
import com.aldenor.android.bach.app.SplashPresenter
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.tastebuilder.net.BoostArtist
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TasteBuilderTest {
    private lateinit var page: ActivityController<TasteBuilderActivity>
    private val list get() = page.get().findViewById<RecyclerView>(R.id.mRecyclerView)
    private val errorView get() = page.get().findViewById<View>(R.id.mNetworkErrorContainer)

    @Before
    fun setUp() {
        TestBackend.startApp()
        PlayingQueueCache.clearPlayingList()
    }

    @After
    fun tearDown() {
        TestBackend.server.unreachable.clear()
        PlayingQueueCache.clearPlayingList()
        if (::page.isInitialized) page.pause().stop().destroy()
    }

    private fun open() {
        page = Robolectric.buildActivity(TasteBuilderActivity::class.java).setup()
    }

    private fun click(position: Int) {
        list.scrollToPosition(position)
        TestBackend.waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun pickedArtistsGoToTheBackendAndTheirTracksAreQueued() {
        open()
        // the skip and title rows, then the backend's artists
        TestBackend.waitFor("the artists") { list.adapter!!.itemCount == 10 }
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, errorView.visibility)

        click(2)
        val picked = (list.adapter as TasteBuilderAdapter).getItem(2) as BoostArtist
        assertTrue(picked.isSelected)
        page.get().findViewById<View>(R.id.mDoneTv).performClick()
        TestBackend.waitFor("the picked artist's tracks") { page.get().isFinishing }
        val queued = PlayingQueueCache.playingList!!
        assertTrue(queued.first().getArtists().any { it.id == picked.id })
        assertTrue(TasteBuilderActivity.isSkipEnabled())
    }

    @Test
    fun skipQueuesTheHotHits() {
        open()
        TestBackend.waitFor("the artists") { list.adapter!!.itemCount == 10 }
        val hits = ViewModelProviders.of(page.get()).get(TasteBuilderViewModel::class.java).hotTracks
        TestBackend.waitFor("the hot hits") { hits.value != null }
        click(0)
        assertTrue(page.get().isFinishing)
        assertTrue(PlayingQueueCache.playingList!!.isNotEmpty())
    }

    @Test
    fun aNetworkErrorShowsTheErrorViewAndRetryLoadsTheArtists() {
        TestBackend.server.unreachable.add("/anote/v1/boost/artist")
        open()
        TestBackend.waitFor("the error view") { errorView.visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)

        TestBackend.server.unreachable.clear()
        page.get().findViewById<View>(R.id.btnNetworkRefresh).performClick()
        TestBackend.waitFor("the artists") { list.visibility == View.VISIBLE && list.adapter!!.itemCount == 10 }
        assertEquals(View.GONE, errorView.visibility)
    }

    @Test
    fun theLaunchProfileOpensItAfterTheSplashUntilTheUserIsBoosted() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        AppConfig.instance.setLaunchTasteBuilder(true)
        for (boosted in listOf(false, true)) {
            AppConfig.instance.setTasteBuilderBoosted(boosted)
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            while (app.nextStartedActivity != null) Unit
            SplashPresenter(splash).buildLoadingDialog()
            val started = generateSequence { app.nextStartedActivity?.component?.className }.toSet()
            assertEquals(setOfNotNull(MainActivity::class.java.name, if (boosted) null else TasteBuilderActivity::class.java.name), started)
        }
    }
}
