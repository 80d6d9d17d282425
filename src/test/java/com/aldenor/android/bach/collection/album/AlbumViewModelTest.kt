/*
 * Exercises the album view model directly. loadAlbum and refreshAlbum(true) are called, then the
 * test polls until loading turns false before reading the album's fields. Each collect or
 * uncollect is confirmed by fetching the album again through a fresh repository. The second test
 * also launches the manage activity for the same album and compares its track ids, in order, with
 * the view model's. setUp starts the app before each test.
 */
package com.aldenor.android.bach.collection.album

import android.content.Intent
import android.os.Looper
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.track.ManageTrackFragment
import org.robolectric.Robolectric
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.repository.AlbumRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The album page's view model against the backend stand-in, signed in as the seed's user 5001. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.aldenor.android.bach.collection"])
class AlbumViewModelTest {
    @Before
    fun setUp() {
        TestBackend.startApp()
    }


    private fun collectedOnTheBackend(id: String): Boolean {
        var album: Album? = null
        // The loaded album arrives as onError's baseError parameter and is stored whatever
        // errorCode is.
        AlbumRepository().fetchAlbumDetail(id).addObserver(object : OrderedErrorHandler<Album>() {
            override fun onError(baseError: Album?, errorCode: ErrorCode) {
                album = baseError
            }
        })
        // Polls until the callback has stored an album; a callback with a null album keeps this
        // waiting until waitFor gives up.
        waitFor("album $id") { album != null }
        return album!!.collected
    }

    @Test
    fun coverArtistsAndTracksArriveAndCollectingReachesTheBackend() {
        val viewModel = AlbumViewModel()
        viewModel.loadAlbum("2009")
        viewModel.refreshAlbum(true)
        // loading turning false marks the fetch as finished; only then is album.value read.
        waitFor("album") { viewModel.loading.value == false }
        val album = viewModel.album.value!!
        assertEquals("Loop Gardens", album.name)
        assertTrue(album.urlPic.getImgUrl().isNotEmpty())
        assertEquals(listOf("1008", "1003"), album.artists.map { it.id })
        assertTrue(album.tracks.isNotEmpty())
        assertFalse(viewModel.isAlbumEmpty())

        viewModel.addAlbumToFavorite()
        // The flag flips locally at once, before the backend confirms, which is why the backend is
        // then polled separately.
        assertTrue(viewModel.album.value!!.collected)
        waitFor("collected") { collectedOnTheBackend("2009") }
        viewModel.removeAlbumFromFavorite()
        assertFalse(viewModel.album.value!!.collected)
        waitFor("uncollected") { !collectedOnTheBackend("2009") }
    }

    @Test
    fun manageShowsTheAlbumsTracksForDownloadOnly() {
        val viewModel = AlbumViewModel()
        viewModel.loadAlbum("2002")
        viewModel.refreshAlbum(true)
        waitFor("album") { viewModel.loading.value == false }
        val intent = Intent(RuntimeEnvironment.getApplication(), ManageAlbumActivity::class.java).putExtra("album_id", "2002")
        val activity = Robolectric.buildActivity(ManageAlbumActivity::class.java, intent).setup().get()
        // Runs posted main-looper work so the activity's fragment is attached before it is looked
        // up in the container.
        shadowOf(Looper.getMainLooper()).idle()
        val tracks = (activity.supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment).getTracks()
        // Ids are compared as ordered lists, so the manage screen must keep the album's track
        // order, not just the same set.
        assertEquals(viewModel.album.value!!.tracks.map { it.getTrackId() }, tracks.map { it.getTrackId() })
    }
}
