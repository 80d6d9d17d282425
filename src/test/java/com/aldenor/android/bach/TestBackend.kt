package com.aldenor.android.bach

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.BackendServer

/**
 * One backend stand-in for the app tests that share a Robolectric sandbox: the app's network
 * objects keep the base host they were first built with, so every such test points the app at
 * this one server (StartRunner.seedBaseHost, before the Application is created).
 */
object TestBackend {
    val server: BackendServer by lazy { BackendServer.start(0) }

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
