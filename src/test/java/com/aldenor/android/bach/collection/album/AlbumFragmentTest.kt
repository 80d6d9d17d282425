/*
 * Drives the album page in Robolectric against the test backend. Each test opens the fragment with
 * an album id and waits until its list holds more than one row. It then clicks views and checks
 * the outcome in four places: on the backend's server, in the clipboard, in the latest dialog or
 * toast, and in the navigation requests the screen records. Each test instance builds its own
 * screen and closes it afterwards, and setUp starts the app before any page opens. The guest test
 * restores the session of user 5001 in a finally block, so later tests still run signed in.
 */
package com.aldenor.android.bach.collection.album

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestScreen
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.widget.ArtistPickerDialog
import com.aldenor.android.bach.common.widget.CommonDialog
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AlbumFragmentTest {
    /** Hosts the pages; what they asked to open (outside a navigation host, the global router gets it). */
    private val screen = TestScreen.plain()
    /**
     * Each entry pairs a navigation action id with its argument bundle; tests read the last entry
     * right after the click that caused it.
     */
    private val asked get() = screen.asked

    @Before
    fun setUp() {
        // Runs before every test, ahead of open() and collectedAlbums(), which both depend on the
        // backend's server.
        TestBackend.startApp()
    }

    @After
    fun tearDown() {
        // JUnit creates a new instance per test, so each test closes only the screen it built.
        screen.close()
    }

    private fun open(albumId: String): View {
        // The id goes in under the "album_id" key; view!! expects the fragment to have created its
        // view by the time open returns.
        val view = screen.open(AlbumFragment(), Bundle().apply { putString("album_id", albumId) }).view!!
        // The adapter puts a play-all row before the tracks, so a count above 1 means at least one
        // track has arrived; reading the page sooner would see only that row.
        waitFor("the album") { view.findViewById<RecyclerView>(R.id.svCollection).adapter!!.itemCount > 1 }
        return view
    }

    /**
     * Yields null when no toast was shown or its view lacks tvToastContent, so callers can poll on
     * it until the text appears.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvToastContent)?.text?.toString()

    private fun collectedAlbums(): String {
        // Asks the server directly, not through the app, so checks see what the backend stored
        // rather than what the page shows.
        val url = TestBackend.server.baseUrl() + "anote/v1/me/collection/album"
        // Blocking call on the test thread; the raw JSON is returned and tests only search it for
        // a quoted id such as "2001" in quotes.
        return OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute().body()!!.string()
    }

    @Test
    fun anAlbumShowsItsTracksCollectsSharesAndManages() {
        val page = open("2001")
        assertEquals("Salt and Lanterns", page.findViewById<TextView>(R.id.tvCollectionName).text.toString())
        assertEquals("Velvet Orchard", page.findViewById<TextView>(R.id.tvCollectionArtist).text.toString())
        // the play-all row and the album's three tracks
        assertEquals(4, page.findViewById<RecyclerView>(R.id.svCollection).adapter!!.itemCount)

        // the seed's user collected this album: uncollect, then collect again
        assertTrue(collectedAlbums().contains("\"2001\""))
        // Each click toggles the collection; the request finishes asynchronously, so the result is
        // polled with waitFor rather than asserted at once.
        page.findViewById<View>(R.id.collectView).performClick()
        waitFor("the album uncollected") { !collectedAlbums().contains("\"2001\"") }
        page.findViewById<View>(R.id.collectView).performClick()
        waitFor("the album collected") { collectedAlbums().contains("\"2001\"") }


        // share: the third target copies the album's link
        page.findViewById<View>(R.id.ivShare).performClick()
        // The share sheet is taken as the latest dialog, so the click above must have shown it
        // before this line runs.
        val share = ShadowDialog.getLatestDialog() as CommonDialog
        val targets = share.findViewById<ListView>(R.id.lvItems)
        // Position 2 with id 2 is the third entry of the share list.
        targets.performItemClick(null, 2, 2)
        val clip = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        // Only checks that the copied text contains the album id, not the exact link.
        assertTrue(clip!!.getItemAt(0).coerceToText(RuntimeEnvironment.getApplication()).contains("2001"))

        // The manage button is looked up inside the floating play-all bar, which is its container.
        page.findViewById<View>(R.id.llFloatingPlayall).findViewById<View>(R.id.ivManager).performClick()
        assertEquals(R.id.action_to_song_manage, asked.last().first)
        assertEquals("2001", asked.last().second!!.getString("album_id"))

        // one artist opens at once
        page.findViewById<View>(R.id.tvCollectionArtist).performClick()
        assertEquals(R.id.action_to_artist, asked.last().first)
        // The test expects artist 1001 as the sole artist of album 2001.
        assertEquals("1001", asked.last().second!!.getString("artist_id"))
    }

    @Test
    fun aGuestsCollectFailsAndLeavesTheAlbumUncollected() {
        // Replaces the session for this test only; the finally block below puts user 5001 back
        // even when an assertion fails.
        TestBackend.startAsGuest()
        try {
            val page = open("2002")
            page.findViewById<View>(R.id.collectView).performClick()
            // Compares with the resource string so the check follows whatever text the app
            // resources hold.
            waitFor("the failure shown") { toast() == page.context.getString(R.string.collect_failed) }
            // The heart still being the drawable created from common_white_heart shows the icon
            // did not switch after the failed request.
            assertEquals(R.drawable.common_white_heart, shadowOf(page.findViewById<ImageView>(R.id.ivCollect).drawable).createdFromResId)
        } finally {
            TestBackend.session("5001")
        }
    }

    @Test
    fun anAlbumOfSeveralArtistsAsksWhichOneToOpen() {
        val page = open("2009")
        page.findViewById<View>(R.id.tvCollectionArtist).performClick()
        // Album 2009 has more than one artist, so the click opens a picker instead of recording a
        // navigation request.
        val picker = ShadowDialog.getLatestDialog() as ArtistPickerDialog
        val list = picker.findViewById<ListView>(R.id.lvArtists)
        // the header, then the album's two artists
        assertEquals(3, list.adapter.count)
        // Position 2 is the second artist after the header; the test expects it to be 1003.
        list.performItemClick(null, 2, 2)
        assertEquals(R.id.action_to_artist, asked.last().first)
        assertEquals("1003", asked.last().second!!.getString("artist_id"))
    }
}
