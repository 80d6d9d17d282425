/*
 * Drives ShareManager from a fragment hosted in a Robolectric activity and records every listener
 * callback as a string, so each test can compare the exact order of events and outcomes. Copy-link
 * results are read straight off the system clipboard. Chooser and Facebook shares are answered by
 * feeding a result back through the shadow activity, which reaches Page.onActivityResult and from
 * there dispatchActivityResult. The manager sees those results only when it was created on the
 * fragment and then assigned to Page.manager before sharing.
 */
package com.aldenor.android.bach.common.share

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.common.datalog.datalogevents.GroupShareEvent
import com.aldenor.android.bach.common.share.content.ImageContent
import com.aldenor.android.bach.common.share.content.LinkContent
import com.aldenor.android.bach.common.share.content.TextContent
import com.facebook.FacebookActivity
import com.facebook.FacebookOperationCanceledException
import com.facebook.FacebookSdk
import com.facebook.internal.NativeProtocol
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A track's, album's or playlist's link shared as the player and the collection pages call ShareManager:
 * each sheet position's platform reaches its own target and its result comes back to the page's listener.
 */
@RunWith(RobolectricTestRunner::class)
class ShareManagerTest {
    /**
     * Filled by the listener below in call order. Tests clear it between shares so each assertion
     * sees only one share's entries.
     */
    private val results = ArrayList<String>()
    private val listener = object : ShareListener {
        override fun onEvent(event: GroupShareEvent) { results.add("event ${event.status} ${event.share_platform}") }
        override fun onShareComplete(platform: Platform) { results.add("done $platform") }
        override fun onShareError(platform: Platform, error: Exception?) { results.add("error $platform") }
        override fun onShareCancel(platform: Platform) { results.add("cancel $platform") }
    }
    private lateinit var activity: FragmentActivity
    private lateinit var fragment: Page
    private val link = LinkContent(Uri.parse("https://share.example/track/1001"))

    @Before
    fun setUp() {
        // Starts the app against the test backend before the Facebook SDK is initialised on the
        // same Application.
        TestBackend.startApp(null)
        // a device grants the manifest's INTERNET at install; Facebook's dialog checks it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET)
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
        // setup() drives the activity to resumed, so the fragment added next can be committed at
        // once.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = Page()
        // commitNow attaches the fragment synchronously, so it is in the activity before any test
        // creates a ShareManager on it.
        activity.supportFragmentManager.beginTransaction().add(fragment, "page").commitNow()
    }

    @Test
    fun eachPlatformReachesItsTarget() {
        val manager = ShareManager.create(fragment)
        // Page forwards activity results only to this field, so it must be set before any share
        // that ends with receiveResult.
        fragment.manager = manager
        manager.setCallback(listener)

        // Copy link needs no activity round trip: the event and done entries are already recorded
        // when share returns.
        manager.share(link, Platform.CopyLink)
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(link.uri, clip.getItemAt(0).uri)
        assertEquals(listOf("event success copylink", "done CopyLink"), results)

        results.clear()
        manager.share(link, Platform.WhatsApp)
        // The WhatsApp share opens a chooser wrapping an ACTION_SEND intent. That intent carries
        // the link's URI as a string, not as the Uri the clipboard holds.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val send = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(link.uri.toString(), send.getStringExtra(Intent.EXTRA_TEXT))
        // RESULT_CANCELED is reported as a canceled event followed by the cancel callback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("event canceled whatsapp", "cancel WhatsApp"), results)

        results.clear()
        manager.share(link, Platform.Instagramp)
        val instagram = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(instagram.intent, Activity.RESULT_OK, null)
        // the chooser's request code is the same for both intent handlers: each reports its own platform
        assertEquals(listOf("event success whatsapp", "done WhatsApp", "event success instagramp", "done Instagramp"), results)

        results.clear()
        // Facebook goes through FacebookActivity rather than the chooser. Its cancellation arrives
        // as a protocol result intent, which is expected to produce the same canceled and cancel
        // entries.
        manager.share(link, Platform.Facebook)
        val facebook = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, facebook.intent.component!!.className)
        // what FacebookActivity answers when its dialog is closed
        val closed = NativeProtocol.createProtocolResultIntent(facebook.intent, null, FacebookOperationCanceledException())
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_CANCELED, closed)
        assertEquals(listOf("event canceled facebook", "cancel Facebook"), results)
    }

    @Test
    fun aTextIsCopiedAndSentAsText() {
        // No listener is set here, so only the clipboard and the sent intent are checked.
        val manager = ShareManager.create(fragment)
        // Text content lands on the clipboard as text, where a link lands as a URI.
        manager.share(TextContent("a lyric line"), Platform.CopyLink)
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("a lyric line", clip.getItemAt(0).text)
        manager.share(TextContent("a lyric line"), Platform.WhatsApp)
        val send = shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("a lyric line", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun anImageWithoutAFileFailsThroughAnIntent() {
        val manager = ShareManager.create(fragment)
        manager.setCallback(listener)
        // A 4x4 in-memory bitmap with no file behind it. The failed event and the error callback
        // are checked right after share, with no activity result fed back.
        manager.share(ImageContent(bitmaps = listOf(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))), Platform.WhatsApp)
        assertEquals(listOf("event failed whatsapp", "error WhatsApp"), results)
    }

    /** A page that hands its results to its ShareManager, as the player does. */
    class Page : Fragment() {
        /**
         * Set by a test after ShareManager.create; while it is null, results are dropped.
         */
        var manager: ShareManager? = null
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            manager?.dispatchActivityResult(requestCode, resultCode, data)
        }
    }
}
