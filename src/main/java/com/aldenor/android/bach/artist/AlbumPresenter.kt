/*
 * Drives an artist's album list in a fragment: on create it reads the artist id from the
 * arguments, points the ArtistViewModel at that artist, and then binds the view model's live data
 * to the view. Artist updates fill the AlbumCoverAdapter, the loading flag shows or closes the
 * loading dialog and ends the fragment's refresh, and error codes and collect failures become
 * toasts. The fragment pages albums through refreshAlbums and loadAlbums, and album taps arrive
 * through onAlbumClick, which logs the tap and opens the album page.
 */
package com.aldenor.android.bach.artist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.artist.ArtistViewModel.ErrorType
import com.aldenor.android.bach.artist.adapter.AlbumCoverAdapter
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity as Artist
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType

/**
 * Both fragment.context!! calls throw if the fragment has no context, so the presenter must be
 * built while the fragment is attached.
 */
class AlbumPresenter(private val fragment: ArtistAlbumFragment) :
    BasePresenter<MvpView>(fragment.context!!), AlbumCoverAdapter.OnAlbumClickListener {
    private val viewModel = ViewModelProviders.of(fragment).get(ArtistViewModel::class.java)
    val adapter: AlbumCoverAdapter = AlbumCoverAdapter(fragment.context!!, this)
    private var artistId = ""

    override fun onCreate(args: Bundle?, savedInstanceState: Bundle?) {
        super.onCreate(args, savedInstanceState)
        artistId = args?.getString("artist_id") ?: ""
        setScene(artistId, GroupType.Artist, PageType.Detail)

        // Must run before artistData is observed, because loadArtist replaces that live data; with
        // an empty id the first, never-filled instance stays in place, so no albums appear.
        viewModel.loadArtist(artistId)
        viewModel.artistData.observe(fragment, Observer<Artist> { t ->
            if (t != null) {
                adapter.setAlbums(t.albums)
                adapter.notifyDataSetChanged()
            }
        })
        viewModel.loading.observe(fragment, Observer<Boolean> { t ->
            if (t != null) {
                if (t) {
                    loadingDialog.show()
                } else {
                    // Every load ends with loading set to false whether it succeeded or not, so
                    // the dialog closes and the fragment's refresh is finished in both cases.
                    loadingDialog.cancel()
                    fragment.finishRefresh()
                }
            }
        })
        viewModel.errorCode.observe(fragment, AlbumErrorObserver)
        viewModel.hasMoreAlbums.observe(fragment, Observer<Boolean> { t ->
            if (t != null) {
                fragment.setRefreshEnabled(t)
            }
        })
        viewModel.errorType.observe(fragment, CollectErrorObserver)
    }

    private object CollectErrorObserver : Observer<ErrorType> {
        override fun onChanged(t: ErrorType?) {
            if (t == ErrorType.COLLECT_FAILED) {
                ToastUtil.showMessageRes(R.string.collect_failed)
            }
        }
    }

    private object AlbumErrorObserver : Observer<ErrorCode> {
        override fun onChanged(t: ErrorCode?) {
            if (t != null && t != ErrorCode.success()) {
                ToastUtil.showMessage(t.message)
            }
        }
    }

    fun refreshAlbums() {
        loadingDialog.show()
        // A new load resets the album cursor, so the list starts over from the first page.
        viewModel.loadAlbums(true)
    }

    fun loadAlbums() {
        viewModel.loadAlbums(false)
    }

    override fun onAlbumClick(album: Album, pos: Int) {
        // The tap is logged with its list position pos before the album page is opened with the
        // album id and cover URL in the bundle.
        eventLog.onGroupClick(album.albumId, GroupType.Album, pos, "", PageType.Detail.label)

        val bundle = Bundle()
        bundle.putSerializable("album_id", album.albumId)
        bundle.putParcelable("EXTRA_IMG_URL", album.urlPic)
        fragment.navigate(R.id.action_to_album, bundle)
    }
}
