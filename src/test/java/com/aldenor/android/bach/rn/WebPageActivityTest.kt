/*
 * Starts the web page activity on a page from the local test server and drives it as a user or the
 * page's script would. Extras in the starting intent decide whether the title bar shows. Bridge
 * calls sent through the WebView's client open a link and finish the activity, and the back button
 * finishes a page that has no history.
 */
package com.aldenor.android.bach.rn

import android.content.Intent
import android.util.Base64
import android.view.View
import android.webkit.WebView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.app.init.ReactNativeInit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The web page container (MyWebViewActivity): the page opens, its bridge calls open another page and close it. */
@RunWith(RobolectricTestRunner::class)
class WebPageActivityTest {
    @Test
    fun aPageOpensAndItsBridgeCallsOpenAnotherPageAndCloseIt() {
        TestBackend.startApp(5001)
        ReactNativeInit.init2(RuntimeEnvironment.getApplication())
        val url = TestBackend.server.baseUrl() + "/page.html"
        // key_show_head false hides the title bar; the second test leaves it out and gets the bar
        // shown.
        val intent = Intent(RuntimeEnvironment.getApplication(), MyWebViewActivity::class.java)
                .putExtra("url", url).putExtra("key_show_head", false)
        val page = Robolectric.buildActivity(MyWebViewActivity::class.java, intent).setup().get()
        val webView = page.findViewById<WebView>(R.id.webview)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, page.findViewById<View>(R.id.title_bar).visibility)
        // The progress bar is expected hidden once setup has finished.
        assertEquals(View.GONE, page.findViewById<View>(R.id.progressbar).visibility)

        val calls = """[{"__msg_type":"call","func":"open","params":{"url":"anote://anote-app.com/home"}},
            {"__msg_type":"call","func":"close","params":{}}]"""
        val queue = Base64.encodeToString(calls.toByteArray(), Base64.NO_WRAP)
        // The activity's own WebViewClient must claim the bridge URL, which keeps the WebView from
        // navigating to it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "bytedance://private/setresult/SCENE_FETCHQUEUE&$queue"))
        ShadowLooper.idleMainLooper()
        // open becomes an ACTION_VIEW intent carrying the link as its data. close, handled after
        // it, finishes the activity.
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("anote://anote-app.com/home", opened.dataString)
        assertTrue(page.isFinishing)
    }

    @Test
    fun backLeavesAPageWithoutHistory() {
        TestBackend.startApp(5001)
        ReactNativeInit.init2(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), MyWebViewActivity::class.java)
                .putExtra("url", TestBackend.server.baseUrl() + "/page.html")
        val page = Robolectric.buildActivity(MyWebViewActivity::class.java, intent).setup().get()
        // Without key_show_head the bar, and with it back_btn, is visible.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.title_bar).visibility)
        assertFalse(page.isFinishing)
        // The WebView has gone nowhere since loading, so back has no history to return to and
        // finishes the activity instead.
        page.findViewById<View>(R.id.back_btn).performClick()
        assertTrue(page.isFinishing)
    }
}
