/*
 * Drives an artist's hot-track list: on create it reads the artist id from the arguments,
 * registers itself with PresenterRegistry, points the ArtistViewModel at the artist and binds its
 * live data to the fragment. Artist updates hand the artist's tracks to the fragment, the loading
 * flag shows or closes the dialog, error codes become toasts and hasMoreTracks drives
 * setRefreshEnabled. refreshHotSongs and loadHotSongs page tracks through the view model.
 */
package com.aldenor.android.bach.artist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.db.ArtistEntity as Artist
import com.aldenor.android.bach.common.utils.PresenterRegistry
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType

class ArtistHotSongPresenter(private val fragment: ArtistHotSongFragment) : BasePresenter<MvpView>(fragment.context!!) {
    private val viewModel = ViewModelProviders.of(fragment).get(ArtistViewModel::class.java)
    private var artistId = ""
    /**
     * Read-only view of the artist id, which stays empty until onCreate has run.
     */
    val artistId2: String
        get() = artistId

    override fun onCreate(args: Bundle?, savedInstanceState: Bundle?) {
        super.onCreate(args, savedInstanceState)
        artistId = args?.getString("artist_id") ?: ""
        setScene(artistId, GroupType.Artist, PageType.Detail)
        PresenterRegistry.register(this)

        // Called before artistData is observed because loadArtist swaps in the repository's live
        // data for this id.
        viewModel.loadArtist(artistId)
        viewModel.artistData.observe(fragment, Observer<Artist> { t ->
            if (t != null) {
                fragment.setHotTracks(t.tracks)
            }
        })
        viewModel.loading.observe(fragment, Observer<Boolean> { t ->
            if (t != null) {
                if (t) {
                    loadingDialog.show()
                } else {
                    loadingDialog.cancel()
                    fragment.finishRefresh()
                }
            }
        })

        viewModel.errorCode.observe(fragment, HotSongErrorObserver)
        viewModel.hasMoreTracks.observe(fragment, Observer<Boolean> { t ->
            if (t != null) {
                fragment.setRefreshEnabled(t)
            }
        })
    }

    private object HotSongErrorObserver : Observer<ErrorCode> {
        override fun onChanged(t: ErrorCode?) {
            // Any code other than the success code is shown, using its own message text.
            if (t != null && t != ErrorCode.success()) {
                ToastUtil.showMessage(t.message)
            }
        }
    }

    fun refreshHotSongs() {
        // A new load resets the track cursor, so the list starts over from the first page.
        viewModel.loadTracks(true)
    }

    fun loadHotSongs() {
        viewModel.loadTracks(false)
    }
}
