/*
 * Plays a vibe through VibePlayer on a Robolectric TextureView and records every state the player
 * reports to its listener. The surface callback is fired by hand before setSource and play. Each
 * wait advances the main looper 50 ms per poll so that work the player posts can run. The test
 * treats state 3 as playing and checks both the first transitions and playback resuming after a
 * pause.
 */
package com.aldenor.android.bach.vibefeed

import android.graphics.SurfaceTexture
import android.view.TextureView
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.vibefeed.player.PlayerStateListener
import com.aldenor.android.bach.vibefeed.player.VibePlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A vibe's video on the engine stand-in: the surface comes first (as on a device), play, pause, play again. */
@RunWith(RobolectricTestRunner::class)
class VibePlayerTest {
    @Test
    fun aVibePlaysOnTheSurfaceItGotBeforeAnyEnginePausesAndPlaysAgain() {
        TestBackend.startApp()
        val states = ArrayList<Int>()
        val surface = TextureView(RuntimeEnvironment.getApplication())
        val player = VibePlayer(surface)
        player.setPlayerListener(object : PlayerStateListener {
            override fun onStateChanged(viewController: VibePlayer, state: Int) { states.add(state) }
        })
        // The listener is read back from the view, so VibePlayer must have set it on the
        // TextureView, or the !! throws before anything plays.
        surface.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 1280)
        player.setSource("vb8001", 720, 1280)
        player.play()
        // Playback progress arrives through the main looper, so a wait that did not idle it would
        // never see a new state.
        val clock = { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) }
        TestBackend.waitFor("playing") { clock(); states.lastOrNull() == 3 }
        player.pause()
        // Pausing is checked only as leaving state 3, whatever state follows it.
        TestBackend.waitFor("paused") { clock(); states.last() != 3 }
        player.play()
        TestBackend.waitFor("playing again") { clock(); states.last() == 3 }
        // loading, preparing, prepared, playing; then paused back to idle and playing from the prepared engine
        assertEquals(listOf(6, 0, 7, 1, 2, 3), states.take(6))
        player.pause()
        VibePlayer.releaseAll()
    }
}
