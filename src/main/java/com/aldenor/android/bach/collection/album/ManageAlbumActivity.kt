/*
 * Hosts a track management screen for one album. It reads the album id from the "album_id" extra,
 * loads the album through AlbumViewModel and passes its tracks to the ManageTrackFragment in the
 * layout. LiveData observers drive the view: an album change resets the fragment to a
 * download-only mode without delete or drag, favorite turns swiping on or off, loading shows or
 * cancels a progress dialog, and error codes become toasts. onRetry asks the view model to refresh
 * the album.
 */
package com.aldenor.android.bach.collection.album

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.track.ManageTrackFragment
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.BaseActivity2
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType

class ManageAlbumActivity(): BaseActivity2(PageRegistry.manageAlbumPage), ManageTrackFragment.ActionListener {
    private lateinit var viewModel: AlbumViewModel
    private lateinit var progressView: LoadingDialog
    private var trackFragment: ManageTrackFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_playlist_manage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressView = LoadingDialog(this)
        // This is a non-null cast, so the layout must put a ManageTrackFragment in R.id.container
        // or this line throws.
        trackFragment = supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment
        val albumId = intent.getStringExtra("album_id")
        setScene(albumId, GroupType.Album, PageType.Detail)
        viewModel = ViewModelProviders.of(this)[AlbumViewModel::class.java]
        // Must come before observing album, because loadAlbum replaces that LiveData.
        viewModel.loadAlbum(albumId)
        viewModel.album.observe(this, object : Observer<Album> {
            override fun onChanged(album: Album?) {
                album?.let {
                    // Every album update resets all four fragment modes, which overwrites any mode
                    // set in between.
                    trackFragment?.setShowDelete(false)
                    trackFragment?.setShowDownload(true)
                    trackFragment?.setTracks(it.tracks)
                    trackFragment?.setDragEnabled(false)
                }
            }
        })

        viewModel.favorite.observe(this, object : Observer<Boolean?> {
            override fun onChanged(b: Boolean?) {
                // A null favorite value counts as not favorite, so swiping stays off.
                trackFragment?.setSwipeEnabled(b ?: false)
            }
        })

        viewModel.loading.observe(this, object : Observer<Boolean?> {
            override fun onChanged(b: Boolean?) {
                // A null value is ignored and leaves the dialog as it was.
                if (b != null) {
                    if (b) {
                        progressView.show()
                    } else {
                        progressView.cancel()
                    }
                }
            }
        })

        viewModel.error.observe(this, ErrorCodeObserver)
    }

    fun onSelectionChanged(selectedItems: Collection<Track>) {
    }

    override fun onCancel() {
        onBackPressed()
    }

    fun onRetry() {
        viewModel.refreshAlbum(false)
    }

    /**
     * One shared observer; it holds no state, so a single instance serves every activity.
     */
    private object ErrorCodeObserver : Observer<ErrorCode?> {
        override fun onChanged(code: ErrorCode?) {
            // Null and the success code show nothing; any other code shows its message.
            if (code != null && code != ErrorCode.success()) {
                ToastUtil.showMessage(code.message)
            }
        }
    }
}
