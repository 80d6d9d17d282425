/*
 * Exercises background playback through the app's real path: PlayerController binds to a
 * PlayerService built by Robolectric, tracks come from the test backend over HTTP, and time moves
 * only when the main looper is idled. The test registers itself on the event bus so every
 * PlayerEvent lands in events for later assertions. Helpers form a chain: fetchTracks resolves ids
 * to tracks, playQueue hands them to the controller and waits for the first to be prepared, and
 * finishTrack pushes the clock past a track's end. tearDown clears flags that live on
 * PlayerController itself, so they do not leak between tests.
 */
package com.aldenor.android.bach.playing.service

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.PlayerEvent
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.common.services.PlayerService
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.router.SceneState
import com.ss.android.messagebus.Subscriber
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/**
 * Background playback as the app drives it: PlayerController bound to PlayerService, the tracks
 * and their media models from the backend stand-in, the video engine stand-in playing them.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerControllerTest {
    private lateinit var app: Application
    private lateinit var serviceController: ServiceController<PlayerService>
    /**
     * JUnit builds a new test instance per test method, so each test starts with an empty list.
     */
    private val events = ArrayList<PlayerEvent>()

    /**
     * EventBusHelper.register in setUp routes PlayerEvents here; assertions read them in arrival
     * order, for example events.last().
     */
    @Subscriber
    fun onPlayerEvent(event: PlayerEvent) {
        events.add(event)
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // The host's part: the application's own start and a Wi-Fi connection.
        TestBackend.startApp(null)
        connectTo(ConnectivityManager.TYPE_WIFI)
        // Android creates the service the controller binds.
        serviceController = Robolectric.buildService(PlayerService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java),
            serviceController.get().onBind(Intent()))
        PlayerController.bindPlayerService(app)
        EventBusHelper.register(this)
        // Runs the callbacks that the bind posted to the main looper, so the controller is
        // connected before any test begins.
        idle()
    }

    @After
    fun tearDown() {
        EventBusHelper.unregister(this)
        // These two flags live on PlayerController rather than on this instance, so they are reset
        // after each test.
        PlayerController.setStartPending(false)
        PlayerController.resetCacheHint()
        serviceController.destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun connectTo(type: Int) {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Arguments are detailed state, network type, subtype 0, available, and state; the type
        // alone selects Wi-Fi or mobile, which the mobile-data test depends on.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            type, 0, true, NetworkInfo.State.CONNECTED))
    }


    /**
     * Ids are fetched one at a time, and the result list keeps the order of the ids; waitFor
     * blocks until the callback has stored a track.
     */
    private fun fetchTracks(vararg ids: String): List<Track> = ids.map { id ->
        var fetched: Track? = null
        // The repository delivers the fetched track through onError as its first argument, so the
        // handler keeps whatever arrives there.
        TrackRepository().fetchTrackDetail(id, "", "").addObserver(object : OrderedErrorHandler<Track>() {
            override fun onError(baseError: Track?, errorCode: ErrorCode) {
                fetched = baseError
            }
        })
        waitFor("track $id") { fetched != null }
        fetched!!
    }

    // The engine has prepared the queued track and plays it.
    private fun playing(id: String): Boolean = serviceController.get().let {
        // All three checks must hold, so a track that is merely queued, or current but still
        // preparing, does not count as playing.
        it.getQueuedTrack()?.getTrackId() == id && it.getCurrentTrack()?.getTrackId() == id && it.isPrepared()
    }

    private fun playQueue(vararg ids: String): List<Track> {
        val tracks = fetchTracks(*ids)
        PlayerController.playTrackList(app, tracks, SceneState())
        // Only the first id is awaited; the remaining tracks just sit in the queue.
        waitFor("${ids[0]} playing") { playing(ids[0]) }
        return tracks
    }

    /**
     * Backend tracks run for 30 s, so idling 31 s carries playback past the end and triggers
     * completion.
     */
    private fun finishTrack() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))

    private fun notificationCommand(command: Int) {
        // The command is sent both as the intent extra and as the start id.
        serviceController.withIntent(Intent(app, PlayerService::class.java)
            .putExtra("command_from_notification", command)).startCommand(0, command)
        idle()
    }

    @Test
    fun playsAQueueFromTheBackendAndMovesToTheNextAtCompletion() {
        playQueue("3001", "3002", "3003")
        assertTrue(PlayerController.isPlaying())
        // Half of a 30 000 ms track gives the 15 000 ms checked next.
        PlayerController.seekToPercent(0.5f)
        assertEquals(15_000, PlayerController.position())
        assertTrue(events.any { it.trackInfo.getTrackId() == "3001" && it.playState == PlayerController.PlaybackState.PLAYBACK_STATE_PLAYING })

        finishTrack()
        waitFor("3002 playing after 3001 ends") { playing("3002") }
        // Advancing on completion moves the position in the queue and leaves its three entries in
        // place.
        assertEquals(3, PlayerController.playlist.size)
    }

    @Test
    fun overMobileDataOnlyWhenTheUserAgrees() {
        connectTo(ConnectivityManager.TYPE_MOBILE)
        val tracks = fetchTracks("3001")
        PlayerController.playTrackList(app, tracks, SceneState())
        idle()
        // Over mobile data, playTrackList does not start playback; a STOPPED event is published
        // instead.
        assertFalse(PlayerController.isPlaying())
        assertEquals(PlayerController.PlaybackState.PLAYBACK_STATE_STOPPED, events.last().playState)

        // Marking the start as pending is what allows play() to proceed on the mobile connection.
        PlayerController.setStartPending(true)
        PlayerController.play()
        waitFor("3001 playing over mobile data") { playing("3001") }
    }

    @Test
    fun previousAndNextByHand() {
        playQueue("3001", "3002", "3003")
        // Each move stops the current track first and then restarts through the network check,
        // which passes on the Wi-Fi set up in setUp.
        PlayerController.stopCurrent()
        PlayerController.playNext()
        PlayerController.playWithNetworkCheck(app)
        waitFor("3002 playing") { playing("3002") }

        PlayerController.stopCurrent()
        PlayerController.playPrevious()
        PlayerController.playWithNetworkCheck(app)
        waitFor("3001 playing again") { playing("3001") }
    }

    @Test
    fun eachLoopMode() {
        playQueue("3001", "3002")
        // list: after the last track comes the first
        PlayerController.playNext()
        PlayerController.play()
        waitFor("3002 playing") { playing("3002") }
        finishTrack()
        waitFor("the list starting over") { playing("3001") }

        // single: the track plays again
        assertEquals(PlayerService.LoopMode.LOOP_MODE_SINGLE, PlayerController.togglePlaylistLoopMode())
        finishTrack()
        waitFor("3001 repeated") { playing("3001") }

        // shuffle: a random track next (it may be the same one), and back to where it came from
        assertEquals(PlayerService.LoopMode.LOOP_MODE_SHUFFLE, PlayerController.togglePlaylistLoopMode())
        // Shuffle may pick 3001 again, so the step is repeated until another track comes up, with
        // a limit of 20 tries.
        var tries = 0
        do {
            PlayerController.playNext()
            PlayerController.play()
        } while (PlayerController.getPlayingTrack()?.getTrackId() == "3001" && ++tries < 20)
        waitFor("3002 playing in shuffle") { playing("3002") }
        // In shuffle mode, previous returns to the track played before, not to a neighbour in the
        // list.
        PlayerController.playPrevious()
        PlayerController.play()
        waitFor("back to 3001") { playing("3001") }

        assertEquals(PlayerService.LoopMode.LOOP_MODE_LIST, PlayerController.togglePlaylistLoopMode())
    }

    @Test
    fun playNextAndAddToQueue() {
        playQueue("3001", "3002", "3003")
        val (next, last) = fetchTracks("3004", "3005")
        next.setAudioEventData(PlayerController.getPlayingTrack()!!.getAudioEventData())
        last.setAudioEventData(PlayerController.getPlayingTrack()!!.getAudioEventData())

        PlayerController.addToPlayNext(next)
        PlayerController.addTrack(last)
        idle()
        // addToPlayNext inserts directly after the playing 3001, while addTrack appends to the end
        // of the queue.
        assertEquals(listOf("3001", "3004", "3002", "3003", "3005"), PlayerController.playlist.map { it.getTrackId() })
        assertEquals("3004", PlayerController.getNextTrack()?.getTrackId())

        finishTrack()
        waitFor("the track put next playing") { playing("3004") }
    }

    @Test
    fun notificationButtons() {
        playQueue("3001", "3002", "3003")

        // Command 3 toggles between pause and resume; after a pause the service reports
        // isCompleted.
        notificationCommand(3)
        assertFalse(PlayerController.isPlaying())
        assertTrue(serviceController.get().isCompleted())
        notificationCommand(3)
        waitFor("resumed") { PlayerController.isPlaying() && playing("3001") }

        notificationCommand(2)
        waitFor("next") { playing("3002") }
        notificationCommand(1)
        waitFor("previous") { playing("3001") }

        var closed = false
        // Command 4 must both stop the service and send the local "action_close_app" broadcast;
        // this receiver records that broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : android.content.BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                closed = true
            }
        }, android.content.IntentFilter("action_close_app"))
        notificationCommand(4)
        assertTrue(shadowOf(serviceController.get()).isStoppedBySelf)
        assertTrue(closed)
    }

    @Test
    fun audioBecomingNoisyPauses() {
        playQueue("3001")
        // The broadcast goes through the application, and idle() delivers it to the service's
        // receiver.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        idle()
        assertFalse(PlayerController.isPlaying())
        assertTrue(serviceController.get().isCompleted())
    }

    @Test
    fun aPlayedTrackAppearsInRecentlyPlayed() {
        // A list item: id and video id, its player info and lyric are the service's to fetch.
        val listed = Track().apply {
            setTrackId("3007")
            setVid("v3007")
        }
        PlayerController.playTrackList(app, listOf(listed), SceneState())
        waitFor("3007 playing") { playing("3007") }
        // Polls the backend until the entry at index 0 of recently played is 3007, which shows
        // that the play was reported.
        waitFor("the play reported") {
            val body = OkHttpClient().newCall(Request.Builder().url(TestBackend.server.baseUrl() + "anote/v1/me/recently-played").build())
                .execute().body()!!.string()
            val tracks = JSONObject(body).getJSONArray("tracks")
            tracks.length() > 0 && tracks.getJSONObject(0).getString("id") == "3007"
        }
    }
}
