/*
 * Drives the main screen against the shared TestBackend server: its bottom tabs and the back
 * press, a tab page opening an activity of the main graph, deep links, and the close-app
 * broadcast. setUp seeds the server as the base host, starts the app signed out, supplies the
 * bound services, and then creates and resumes the activity. tearDown destroys the activity, so
 * the tab pages leave the message bus before the next test. shownTab reads the shown tab from the
 * primary navigation fragment, whose tag is the tab's menu item id written as a string.
 */
package com.aldenor.android.bach.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.LocalBroadcastManager
import androidx.navigation.LavaHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.StartRunner
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.user.account.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MainActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own controller; setup runs
     * only in setUp, after the app has been started.
     */
    private val screen = Robolectric.buildActivity(MainActivity::class.java)
    private lateinit var activity: MainActivity

    @After
    fun tearDown() {
        // the tabs' pages leave the message bus with them
        screen.pause().stop().destroy()
    }

    @Before
    fun setUp() {
        // The host has to be seeded before startApp, because the app's network objects keep the
        // first host they were built with.
        StartRunner.seedBaseHost(TestBackend.server.baseUrl())
        TestBackend.startApp(null)
        StartRunner.provideBoundServices(RuntimeEnvironment.getApplication())
        // setup creates, starts and resumes the activity; the idle that follows runs what the
        // first tab's page posted to the main looper.
        activity = screen.setup().get()
        ShadowLooper.idleMainLooper()
    }

    private fun shownTab(): Int {
        // The primary navigation fragment is the host of the tab now shown. Right after start its
        // tag parses to R.id.navigation_discovery.
        val host = activity.supportFragmentManager.primaryNavigationFragment as LavaHostFragment
        assertTrue(host.isAdded && !host.isHidden)
        return host.tag!!.toInt()
    }

    @Test
    fun eachTabOpensItsPageAndBackReturnsToThePreviousTab() {
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottomBar)
        // There are five menu items, but the loop below skips the play tab.
        assertEquals(5, bar.menu.size())
        assertEquals(R.id.navigation_discovery, shownTab())
        // (the play tab closes at once with nothing to play; ImmersionPlayerTest opens it on a queue)
        for (tab in listOf(R.id.navigation_vibe, R.id.navigation_profile, R.id.navigation_search)) {
            bar.selectedItemId = tab
            ShadowLooper.idleMainLooper()
            assertEquals(tab, shownTab())
        }

        // Back from search lands on profile, the tab chosen before it, and the activity stays
        // open.
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.navigation_profile, shownTab())
        assertTrue(bar.menu.findItem(R.id.navigation_profile).isChecked)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aTabPageOpensAnActivityOfTheMainGraphWithItsArguments() {
        // the tabs show on a tab's first page
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottomPanel).visibility)
        val host = activity.supportFragmentManager.primaryNavigationFragment as LavaHostFragment
        // The last child fragment of the tab's host is that tab's top page.
        val page = host.childFragmentManager.fragments.last() as BaseFragment<*>
        page.navigate(R.id.action_to_login, Bundle().apply { putString("track_id", "t1") })
        // The start is recorded as soon as navigate returns, with no looper idle in between.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        assertEquals("t1", started.getStringExtra("track_id"))
    }

    @Test
    fun aTrackLinkPlaysItsTrackAndAnUnknownLinkStaysOnTheShownTab() {
        // A link with an unknown path leaves discovery shown and plays nothing.
        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://app.example/nowhere?track_id=3001")))
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.navigation_discovery, shownTab())

        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://app.example/track?track_id=3001")))
        // waitFor keeps idling the main looper while the backend answers. Once the track plays,
        // the play tab is the one shown.
        TestBackend.waitFor("the linked track to play") { PlayerController.getCurrentTrack()?.getTrackId() == "3001" && PlayerController.isPlaying() }
        assertEquals(R.id.navigation_play, shownTab())
        // The player is left paused with nothing pending, so later tests start from a quiet
        // player.
        TestBackend.stopPlayer()
    }

    @Test
    fun theCloseAppBroadcastClosesTheMainScreen() {
        // Local broadcasts are delivered through the main looper, so the looper is idled before
        // the activity is checked.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("action_close_app"))
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }
}
