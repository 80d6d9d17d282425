/*
 * Drives the debug URL entry page and the debug host it opens. The entry page fills its input from
 * the URL saved in AppConfig, saves the typed URL when its button is tapped, and starts the host.
 * The host shows a text naming the module and finishes on a JsFinishEvent posted to the event bus.
 * tearDown overwrites the saved URL because AppConfig keeps it beyond a single test.
 */
package com.aldenor.android.bach.rn

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.common.utils.EventBusHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** RN debug (My music's debug button): a development server's bundle URL, kept in AppConfig, opens in the debug host. */
@RunWith(RobolectricTestRunner::class)
class ReactDebugTest {
    @Before
    fun setUp() {
        TestBackend.startApp(null)
    }

    @After
    fun tearDown() {
        AppConfig.instance.setRnDebugUrl("")
    }

    @Test
    fun anEnteredBundleUrlIsKeptAndOpensInTheDebugHost() {
        // the setting points the page at this machine, in place of the URL the code names
        val saved = TestBackend.server.baseUrl() + "/index.bundle?moduleName=TTChopin&platform=android"
        AppConfig.instance.setRnDebugUrl(saved)
        val page = Robolectric.buildActivity(ReactTestUrlActivity::class.java).setup().get()
        val input = page.findViewById<EditText>(R.id.etInputUrl)
        // The input is prefilled from AppConfig when the page is set up.
        assertEquals(saved, input.text.toString())

        val url = TestBackend.server.baseUrl() + "/app.bundle?moduleName=TTChopin_MessageCenter"
        input.setText(url)
        page.findViewById<View>(R.id.btnGoToRNDebug).performClick()
        // Tapping saves the typed URL over the earlier one and closes the entry page.
        assertEquals(url, AppConfig.instance.getRnDebugUrl())
        assertTrue(page.isFinishing)

        // The host is built from the very intent the entry page started, so it gets whatever the
        // page put in it.
        val host = Robolectric.buildActivity(ReactTestActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        // the engine stand-in runs no bundle: the host tells why, naming the module
        val root = host.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The host's content holds a container whose first child is this text. The text must name
        // the moduleName given in the URL's query.
        assertTrue((root.getChildAt(0) as TextView).text.contains("TTChopin_MessageCenter from app"))
        // Posted on the app's event bus, the way a page's onJsFinish call posts it in
        // WebBridgeTest. The host must react by finishing.
        EventBusHelper.post(JsFinishEvent())
        ShadowLooper.idleMainLooper()
        assertTrue(host.isFinishing)
    }

    @Test
    fun anEmptyUrlOpensNothing() {
        val page = Robolectric.buildActivity(ReactTestUrlActivity::class.java).setup().get()
        page.findViewById<EditText>(R.id.etInputUrl).setText("")
        page.findViewById<View>(R.id.btnGoToRNDebug).performClick()
        // An empty input gives this toast and starts no activity.
        assertEquals("url is empty", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
