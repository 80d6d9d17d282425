/*
 * Starts the app as its manifest declares it, with BachApplication as the Application, and follows
 * two paths through it. The first path is the launch profile filling AppConfig and the splash
 * leading to the main screen with a deep link. The second is a push message turned into an alert
 * whose positive button opens its link. setUp seeds the backend host and prepares the host before
 * the lazily created application is first read, so the Application starts up already pointed at
 * the test server. Each activity a test builds is kept in shown, and tearDown destroys them newest
 * first. launch checks the class an intent asks for, then builds that activity from the intent.
 */
package com.aldenor.android.bach.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.net.Uri
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog
import android.view.TextureView
import android.widget.TextView
import androidx.navigation.LavaHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.StartRunner
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.app.config.ChannelStatus
import com.aldenor.android.bach.collection.playlist.PlaylistFragment
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.push.LavaMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The app as Android starts it: the manifest's Application, then the launcher activity. A sandbox of its own
 * (a package name that no class has only sets it apart): the Application's start leaves its state in the app's objects.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = BachApplication::class, instrumentedPackages = ["sandbox.start"])
class StartTest {
    /**
     * With LazyApplication on, the application is only created on the first read. That read comes
     * after setUp has seeded the host.
     */
    private val app by lazy { RuntimeEnvironment.getApplication() }

    @Before
    fun setUp() {
        StartRunner.seedBaseHost(TestBackend.server.baseUrl())
        StartRunner.prepareHost()
        // This is the first read of app, so BachApplication is created here, after seeding and
        // preparing the host.
        assertTrue(app is BachApplication)
    }

    private val shown = ArrayList<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        // Reversed order destroys each activity before the one that started it.
        shown.reversed().forEach { it.pause().stop().destroy() }
        PlayerController.resetCacheHint()
    }

    /** Time passes until the app asks for another activity. */
    private fun nextActivity(): Intent {
        // This runs at most 60 rounds, each moving the looper clock by one second. That covers up
        // to a minute of looper time without waiting that long in real time.
        repeat(60) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            shadowOf(app).nextStartedActivity?.let { return it }
        }
        throw AssertionError("no activity started")
    }

    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T {
        // If the wrong activity comes next, the assertion fails with both class names instead of
        // building it.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).also { shown.add(it) }.setup().get()
    }

    @Test
    fun theSplashLeadsToTheMainScreenWithTheDeepLinkAndTheLaunchProfileFillsAppConfig() {
        // The launch profile arrives from the backend off the main thread, so the test polls until
        // AppConfig holds it.
        TestBackend.waitFor("the launch profile's A/B values") { AppConfig.instance.getAbVersion() == "ab-2019.04" }
        assertEquals(ChannelStatus.ENABLE, AppConfig.instance.getChannelStatus())
        // the seed's signed-in user is a tester: About offers the debug tools
        assertTrue(AppConfig.instance.hasTestPermission())

        // The storage permission is granted before the splash is built, so the splash runs with it
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val link = Uri.parse("demoapp://app.example/playlist?playlist_id=4002")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, link))
            .also { shown.add(it) }.setup().get()
        val video = splash.findViewById<TextureView>(R.id.spVideo)
        // Robolectric gives the TextureView no surface, so the test hands the splash one by
        // calling its listener directly with a 1x1 texture.
        video.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        launch(com.aldenor.android.common.acp.AcpActivity::class.java, nextActivity())
        // The first activity asked for is AcpActivity. The next one is the main screen carrying
        // the link as its data, and by then the splash is finishing.
        val mainIntent = nextActivity()
        assertEquals(link, mainIntent.data)
        assertTrue(splash.isFinishing)

        // The main screen is built from the splash's own intent, so it receives the playlist link.
        val main = launch(MainActivity::class.java, mainIntent)
        ShadowLooper.idleMainLooper()
        assertEquals(5, main.findViewById<BottomNavigationView>(R.id.bottomBar).menu.size())
        val tab = main.supportFragmentManager.primaryNavigationFragment as LavaHostFragment
        assertEquals(R.id.navigation_discovery, tab.tag!!.toInt())
        // the link's page, over the tab's first page (PlaylistFragmentTest shows what it loads)
        val playlist = tab.childFragmentManager.fragments.last() as PlaylistFragment
        assertEquals("4002", playlist.arguments!!.getString("playlist_id"))
    }

    @Test
    fun anAlertFromAPushMessageShowsItsButtonsWhileTheAppIsShown() {
        // A plain activity that is already shown puts the app in the foreground when the message
        // arrives.
        Robolectric.buildActivity(Activity::class.java).also { shown.add(it) }.setup()
        val service = Robolectric.setupService(LavaMessagingService::class.java)
        // The payload is JSON, and its extra_str field is a second JSON document, escaped inside
        // the first, that holds the button labels and actions.
        service.onMessageReceived(RemoteMessage("sender", mapOf("payload" to """{"id":9,"title":"Concert tonight",
            "text":"Doors at eight","alert_type":1,"extra_str":"{\"message_type\":1,
            \"positive\":{\"label\":\"Tickets\",\"action\":\"https://tickets.example/9\"},
            \"negative\":{\"label\":\"Not now\",\"action\":\"\"}}"}"""), null))
        launch(AlertActivity::class.java, nextActivity())
        // AlertActivity shows its dialog during setup, so the latest dialog is the one to check.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Doors at eight", dialog.findViewById<TextView>(android.R.id.message)?.text?.toString())
        assertEquals("Tickets", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        assertEquals("Not now", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())

        // Clicking the positive button should open the button's action as the data of a new
        // intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val opened = shadowOf(app).nextStartedActivity
        assertNotNull(opened)
        assertEquals(Uri.parse("https://tickets.example/9"), opened.data)
    }
}
