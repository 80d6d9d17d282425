package com.aldenor.android.bach.rn

import android.os.Bundle
import android.util.Base64
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.webkit.WebView
import androidx.navigation.LavaHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.StartRunner
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.app.MainActivity
import com.aldenor.android.bach.app.init.ReactNativeInit
import com.bytedance.react.ReactNativeService
import com.bytedance.react.gecko.RNGeckoManager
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
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** My music's messages page: no React bundle is installed here, so it shows its fallback web page, which back and the page's JS close. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MessagesPageTest {
    private val screen = Robolectric.buildActivity(MainActivity::class.java)
    private lateinit var activity: MainActivity
    private lateinit var tab: LavaHostFragment

    @Before
    fun setUp() {
        StartRunner.seedBaseHost(TestBackend.server.baseUrl())
        TestBackend.startApp(null)
        val app = RuntimeEnvironment.getApplication()
        StartRunner.provideBoundServices(app)
        ReactNativeInit.init2(app)
        activity = screen.setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottomBar).selectedItemId = R.id.navigation_profile
        ShadowLooper.idleMainLooper()
        tab = activity.supportFragmentManager.primaryNavigationFragment as LavaHostFragment
        // a page of the tab under the messages page
        tab.navController.navigate(R.id.action_to_feedback)
    }

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
    }

    /** What My music's messages button does when React pages are used. */
    private fun open(): MyWebViewFragment {
        tab.navController.navigate(R.id.action_to_react, Bundle())
        ShadowLooper.idleMainLooper()
        assertTrue(tab.childFragmentManager.fragments.none { it is ReactFragment })
        return tab.childFragmentManager.fragments.last() as MyWebViewFragment
    }

    private fun webView(page: MyWebViewFragment) = page.view!!.findViewById<WebView>(R.id.webview)

    private fun shownUrl(page: MyWebViewFragment) = shadowOf(webView(page)).lastLoadedUrl

    /** The page's script calls the app through the bridge's URL. */
    private fun call(page: MyWebViewFragment, func: String, params: String = "{}") {
        val queue = Base64.encodeToString("""[{"__msg_type":"call","func":"$func","params":$params}]""".toByteArray(), Base64.NO_WRAP)
        assertTrue(shadowOf(webView(page)).webViewClient.shouldOverrideUrlLoading(webView(page), "bytedance://private/setresult/SCENE_FETCHQUEUE&$queue"))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theMessagesPageFallsBackToItsWebPageWhoseBridgeCallsAndBackWork() {
        val page = open()
        assertEquals(RnUrlConfig.getMessageCenterTimestampUrl(), shownUrl(page))
        assertEquals(View.GONE, page.view!!.findViewById<View>(R.id.title_bar).visibility)
        // the page shows the loading dialog and hides it, and opens a link of the app
        call(page, "loading", """{"loadingState":1}""")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        call(page, "loading", """{"loadingState":0}""")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        call(page, "jumpPages", """{"openURL":"anote://anote-app.com/home"}""")
        assertEquals("anote://anote-app.com/home", shadowOf(activity).nextStartedActivity.dataString)
        // back closes the page, not the main screen
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertFalse(page.isAdded)
        assertFalse(activity.isFinishing)

        val again = open()
        call(again, "onJsFinish")
        assertFalse(again.isAdded)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun anInstalledBundleIsRunWhenItFailsTheWebPageShowsAndOneThatCrashedIsNotRunAgain() {
        val bundle = File(RNGeckoManager.getInstance().getDownloadDir(), "TTChopin/index.bundle")
        bundle.parentFile.mkdirs()
        bundle.writeText("/* bundle */")
        try {
            assertTrue(ReactNativeService.isSupportRN(RnUrlConfig.getMessageCenterReactUrl()))
            // the engine stand-in runs no JavaScript: the bundle fails and the page falls back
            assertEquals(RnUrlConfig.getMessageCenterTimestampUrl(), shownUrl(open()))
            // a crash in React Native code keeps that bundle from running again, until it changes
            val crash = IllegalStateException("js error").apply { stackTrace = arrayOf(StackTraceElement("com.facebook.react.bridge.JSModule", "call", null, 1)) }
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            assertFalse(ReactNativeService.isSupportRN(RnUrlConfig.getMessageCenterReactUrl()))
            bundle.setLastModified(bundle.lastModified() + 60_000)
            assertTrue(ReactNativeService.isSupportRN(RnUrlConfig.getMessageCenterReactUrl()))
        } finally {
            bundle.delete()
        }
    }
}
