/*
 * Sends batches of bridge calls to a JSBridgeService bound to a WebView and checks their effects:
 * toasts, events that reach a subscriber on the app's event bus, and replies the service evaluates
 * as JavaScript in the WebView. The WebView loads a page from the local test server, and the tests
 * expect that page's host to be refused the restricted calls. setUp registers the subscriber
 * before any call. tearDown removes it so that later tests' events do not land in this instance's
 * list.
 */
package com.aldenor.android.bach.rn

import android.app.Activity
import android.util.Base64
import android.webkit.WebView
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.app.init.ReactNativeInit
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.bytedance.react.plugin.JSBridgeService
import com.ss.android.messagebus.Subscriber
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The web pages' bridge: a page's calls reach the app's handlers and plugin, whose events reach their subscribers. */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private val events = ArrayList<Any>()
    /**
     * The bus finds these annotated methods on the registered object. Each records what it got, so
     * events keeps the order in which the calls posted them.
     */
    private val subscriber = object {
        @Subscriber private fun onFinish(e: WebViewFinishEvent) { events.add(e) }
        @Subscriber private fun onOpen(e: OpenPageEvent) { events.add(e.url) }
        @Subscriber private fun onJsFinish(e: JsFinishEvent) { events.add(e) }
    }
    private lateinit var webView: WebView
    private lateinit var service: JSBridgeService

    @Before
    fun setUp() {
        TestBackend.startApp(5001)
        ReactNativeInit.init2(RuntimeEnvironment.getApplication())
        EventBusHelper.register(subscriber)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        webView = WebView(activity)
        // The page loaded here decides which host the service sees the calls coming from: the
        // local test server.
        webView.loadUrl(TestBackend.server.baseUrl() + "/page.html")
        service = JSBridgeService(activity, webView)
        service.onResume()
    }

    @After
    fun tearDown() {
        EventBusHelper.unregister(subscriber)
    }

    private fun call(vararg messages: String) {
        // Joins the messages into one JSON array, so two messages m1 and m2 become [m1,m2].
        // NO_WRAP leaves out line breaks so the whole queue stays inside one URL.
        val queue = Base64.encodeToString("[${messages.joinToString(",")}]".toByteArray(), Base64.NO_WRAP)
        // True means the service took the URL as a bridge message. Idling then runs any work it
        // posted to the main thread.
        assertTrue(service.handleURLFromWebview("bytedance://private/setresult/SCENE_FETCHQUEUE&$queue"))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aPagesCallsCloseOpenAndToastButAForeignHostGetsNoLoginInfo() {
        call("""{"__msg_type":"call","func":"toast","params":{"text":"saved"}}""",
                """{"__msg_type":"call","func":"close","params":{}}""",
                """{"__msg_type":"call","func":"open","params":{"url":"anote://anote-app.com/home"}}""",
                """{"__msg_type":"call","func":"onJsFinish","params":{}}""",
                """{"__msg_type":"call","func":"loginInfo","__callback_id":"7","params":{}}""")
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
        // Only close, open and onJsFinish post events. toast shows a toast, and loginInfo answers
        // through JavaScript.
        assertEquals(3, events.size)
        assertTrue(events[0] is WebViewFinishEvent)
        assertEquals("anote://anote-app.com/home", events[1])
        assertTrue(events[2] is JsFinishEvent)
        // Only the last evaluated script can be read, so the reply checked is loginInfo's, the
        // last call of the batch. It must go to callback 7, be a refusal and carry no cookie.
        val reply = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(reply, reply.contains("\"__callback_id\":\"7\"") && reply.contains("JSB_NO_PERMISSION") && !reply.contains("cookie"))
    }

    @Test
    fun aCallOutsideTheOpenListIsRefusedOnAForeignHost() {
        call("""{"__msg_type":"call","func":"secret","__callback_id":"9","params":{}}""")
        // A name the service does not list is refused with a reply and posts no event.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("JSB_NO_PERMISSION"))
        assertTrue(events.isEmpty())
    }
}
