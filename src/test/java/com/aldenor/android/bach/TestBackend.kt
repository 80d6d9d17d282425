package com.aldenor.android.bach

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.LiveDataCache
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.bach.user.account.AccountPreferences
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.storage.StorageFactory
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.soloader.SoLoader
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import server.BackendServer
import java.time.Duration

/**
 * One backend stand-in for the app tests that share a Robolectric sandbox: the app's network
 * objects keep the base host they were first built with, so every such test points the app at
 * this one server (StartRunner.seedBaseHost, before the Application is created).
 */
object TestBackend {
    val server: BackendServer by lazy { BackendServer.start(0) }

    /** What the Application would have set up, with the app pointed at this backend and [uid] logged in (none: logged out). */
    fun startApp(uid: Long? = 5001) {
        val app = RuntimeEnvironment.getApplication()
        // a new process: no live data cached by earlier tests (one whose post was dropped with the looper's reset never updates again)
        LiveDataCache.evictAll()
        AppUtil.init(app)
        ErrorCode.init(app)
        StorageFactory.create("lava_app_config", 0).put("key_base_host", server.baseUrl())
        if (!Fresco.hasBeenInitialized()) {
            SoLoader.setInTestMode()
            Fresco.initialize(app)
        }
        AccountPreferences(app).setLoginUid(uid ?: 0)
        AccountManager.init(app)
    }

    /** The app started signed out, and the backend's session with it (the app's profile refresh of user 0); [session] gives it back. */
    fun startAsGuest() {
        startApp(null)
        session("0")
    }

    /** The backend's signed-in user, as the app's profile refresh of [uid] sets it. */
    fun session(uid: String) =
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "anote/v1/me?id=$uid").build()).execute().close()

    /** The device on a connected Wi-Fi network (Robolectric's default network is mobile data). */
    fun onWifi() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    /** The app's bound services (the player) answered as Android binds them. */
    fun bindPlayer() {
        val app = RuntimeEnvironment.getApplication()
        StartRunner.provideBoundServices(app)
        PlayerController.bindPlayerService(app)
    }

    /** Leaves the player as the next test expects it: paused, nothing pending. */
    fun stopPlayer() {
        PlayerController.pause()
        PlayerController.setStartPending(false)
        PlayerController.resetCacheHint()
    }

    /** Runs the main looper until [condition] holds, moving its clock on by [stepMs] each round (animations); fails after [timeoutMs]. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, stepMs: Long = 0, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        }
    }

    /** A track's details as the app fetches them from the backend. */
    fun fetchTrack(id: String, timeoutMs: Long = 10_000): Track {
        var fetched: Track? = null
        TrackRepository().fetchTrackDetail(id, "", "").addObserver(object : OrderedErrorHandler<Track>() {
            override fun onError(baseError: Track?, errorCode: ErrorCode) {
                fetched = baseError
            }
        })
        waitFor("track $id", timeoutMs) { fetched != null }
        return fetched!!
    }

    /** The next activity the app asked for, once its network answers reached the main thread. */
    fun awaitStartedActivity(timeoutMs: Long = 10_000): Intent? {
        val app = RuntimeEnvironment.getApplication()
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }
}
