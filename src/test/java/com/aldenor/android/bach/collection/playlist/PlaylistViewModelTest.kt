package com.aldenor.android.bach.collection.playlist

import android.app.Application
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.PlaylistRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.arch.ValueResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The playlist screens' view models against the backend stand-in, signed in as the seed's user
 * 5001, who owns playlist 4004 and not 4001.
 */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own for the collection tests: the app's network objects keep the first base host
// a sandbox gives them, here this sandbox's TestBackend, whose playlists these tests change.
@Config(instrumentedPackages = ["com.aldenor.android.bach.collection"])
class PlaylistViewModelTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        TestBackend.startApp()
    }


    /** The playlist as the backend now answers it. */
    private fun fetch(id: String): PlaylistEntity {
        var result: PlaylistEntity? = null
        PlaylistRepository().fetchPlaylistDetail(id, "0", true).addObserver(object : OrderedErrorHandler<ValueResource<PlaylistEntity?>>() {
            override fun onError(baseError: ValueResource<PlaylistEntity?>?, errorCode: ErrorCode) {
                result = baseError?.data
            }
        })
        waitFor("playlist $id") { result != null }
        return result!!
    }

    @Test
    fun tracksArriveByPagesAndLoadMoreAppendsTheNextOne() {
        val viewModel = PlaylistViewModel()
        viewModel.loadPlaylist("4004")
        // 26 more of the catalogue's tracks make 30, more than the backend's page of 20.
        var added = false
        PlaylistRepository().addTracksToPlaylist("4004", (3001..3030).map { Track().apply { setTrackId(it.toString()) } })
            .addObserver(object : OrderedErrorHandler<PlaylistEntity>() {
                override fun onError(baseError: PlaylistEntity?, errorCode: ErrorCode) {
                    added = true
                }
            })
        waitFor("tracks added") { added }

        viewModel.refresh(true)
        waitFor("first page") { viewModel.loading.value == false && viewModel.playlist.value?.tracks?.size == 20 }
        // the view model reads the page's loaded flag as "more pages"
        assertEquals(true, viewModel.hasMore.value)
        viewModel.refresh(false)
        waitFor("next page") { viewModel.playlist.value?.tracks?.size == 30 }
        waitFor("the last page") { viewModel.hasMore.value == false }
        assertEquals(30, viewModel.playlist.value!!.tracks.map { it.getTrackId() }.distinct().size)
        assertTrue(viewModel.isOwner())
    }

    @Test
    fun collectAndUncollectReachTheBackend() {
        val viewModel = PlaylistViewModel()
        viewModel.loadPlaylist("4001")
        viewModel.refresh(true)
        waitFor("playlist") { viewModel.playlist.value != null }
        assertFalse(viewModel.isOwner())

        viewModel.collectPlaylist("4001")
        assertTrue(viewModel.playlist.value!!.collected)
        waitFor("collected on the backend") { fetch("4001").collected }

        viewModel.uncollectPlaylist("4001")
        assertFalse(viewModel.playlist.value!!.collected)
        waitFor("uncollected on the backend") { !fetch("4001").collected }
    }
}
