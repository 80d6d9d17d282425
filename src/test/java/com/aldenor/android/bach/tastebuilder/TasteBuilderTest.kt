/*
 * The tests drive TasteBuilderActivity against TestBackend: loading artists, picking one,
 * finishing with done, skipping, a network error with retry, and whether the splash launches the
 * screen. Activities are built through ActivityController, and list and errorView are looked up
 * again on each access from the current page. click scrolls a row into place and waits until its
 * holder is bound before tapping it. tearDown clears the server's unreachable paths and the
 * playing queue, destroys whichever activities were built and stops the player, so each test
 * starts with an empty queue.
 */
package com.aldenor.android.bach.tastebuilder

import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import androidx.navigation.LavaHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.app.MainActivity
import com.aldenor.android.bach.app.SplashActivity
import com.aldenor.android.bach.app.SplashPresenter
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.playing.ImmersionPlayerFragment
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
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
    private lateinit var main: ActivityController<MainActivity>
    /**
     * As a getter, this finds the list again on every use, so it always reads the current page
     * activity.
     */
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
        // A lateinit property may be unset in tests that never built that activity, so
        // isInitialized guards each destroy.
        if (::page.isInitialized) page.pause().stop().destroy()
        if (::main.isInitialized) main.pause().stop().destroy()
        TestBackend.stopPlayer()
    }

    private fun open() {
        page = Robolectric.buildActivity(TasteBuilderActivity::class.java).setup()
    }

    private fun click(position: Int) {
        // Scrolling first lets the holder get bound; the wait then polls until it exists, before
        // the click's !! is reached.
        list.scrollToPosition(position)
        TestBackend.waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun pickedArtistsBringInTheirRelatedOnesAndDoneOpensThePlayerOnTheirTracks() {
        // as the splash leaves them: the main screen, and the taste builder over it
        TestBackend.bindPlayer()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        open()
        // The main screen is paused and stopped while the taste builder covers it, and restarted
        // later.
        main.pause().stop()
        // the skip and title rows, then the backend's artists
        TestBackend.waitFor("the artists") { list.adapter!!.itemCount == 10 }
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, errorView.visibility)

        // Neon Tidewater (the first row's last) shares an album with Amberline, which comes in at the next row's start
        click(4)
        val adapter = list.adapter as TasteBuilderAdapter
        val picked = adapter.getItem(4) as BoostArtist
        assertTrue(picked.isSelected)
        // Picking the artist inserts one related artist right after it, which takes the count from
        // 10 to 11 and puts the newcomer at position 5.
        assertEquals(11, adapter.itemCount)
        assertEquals("Amberline", (adapter.getItem(5) as BoostArtist).name)
        page.get().findViewById<View>(R.id.mDoneTv).performClick()
        // Done finishes the activity once the picked artist's tracks are queued, so finishing is
        // what is polled for.
        TestBackend.waitFor("the picked artist's tracks") { page.get().isFinishing }
        // The queue is captured here to compare with the player's playlist after returning to the
        // main screen.
        val queued = PlayingQueueCache.playingList!!.map { it.getTrackId() }
        assertTrue(PlayingQueueCache.playingList!!.first().getArtists().any { it.id == picked.id })

        // back on the main screen, the player opens on them and says how many were picked
        main.restart().resume()
        TestBackend.waitFor("the player") { player()?.view != null }
        assertEquals(queued, PlayerController.playlist.map { it.getTrackId() })
        // stepMs = 100 polls every 100 ms; the hint's count is the size of the queue captured
        // above.
        TestBackend.waitFor("the hint", stepMs = 100) { player()!!.view!!.findViewById<TextView>(R.id.tvToastContent)?.isShown == true }
        assertEquals("${queued.size} songs picked for you. Swipe up for the next one",
            player()!!.view!!.findViewById<TextView>(R.id.tvToastContent).text.toString())
    }

    /**
     * Returns null if the main screen's primary navigation fragment is not a LavaHostFragment or
     * it holds no ImmersionPlayerFragment.
     */
    private fun player() = (main.get().supportFragmentManager.primaryNavigationFragment as? LavaHostFragment)
        ?.childFragmentManager?.fragments?.firstOrNull { it is ImmersionPlayerFragment }

    @Test
    fun skipQueuesTheHotHits() {
        open()
        TestBackend.waitFor("the artists") { list.adapter!!.itemCount == 10 }
        val hits = ViewModelProviders.of(page.get()).get(TasteBuilderViewModel::class.java).hotTracks
        // Skip is tapped only after hotTracks has a value, since the queue checked afterwards is
        // expected to be filled from it.
        TestBackend.waitFor("the hot hits") { hits.value != null }
        // Row 0 is the skip row.
        click(0)
        assertTrue(page.get().isFinishing)
        assertTrue(PlayingQueueCache.playingList!!.isNotEmpty())
    }

    @Test
    fun aNetworkErrorShowsTheErrorViewAndRetryLoadsTheArtists() {
        // Listing the artist path as unreachable makes the server fail that request.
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
        // The launch flag stays on in both rounds; only the boosted state changes.
        AppConfig.instance.setLaunchTasteBuilder(true)
        for (boosted in listOf(false, true)) {
            AppConfig.instance.setTasteBuilderBoosted(boosted)
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Activities started by the splash's own setup are drained, so only those started by
            // buildLoadingDialog are counted.
            while (app.nextStartedActivity != null) Unit
            SplashPresenter(splash).buildLoadingDialog()
            // The sequence ends at the first null, collecting the class name of every activity
            // started.
            val started = generateSequence { app.nextStartedActivity?.component?.className }.toSet()
            // MainActivity is started in both rounds, and TasteBuilderActivity only when the user
            // is not boosted.
            assertEquals(setOfNotNull(MainActivity::class.java.name, if (boosted) null else TasteBuilderActivity::class.java.name), started)
        }
    }
}
