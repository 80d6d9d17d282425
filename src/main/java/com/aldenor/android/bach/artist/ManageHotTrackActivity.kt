/*
 * Screen that shows an artist's hot tracks in a ManageTrackFragment for managing. It reads the
 * artist id from the intent, points an ArtistViewModel at it and relays artist tracks, more-tracks
 * flags and the end of each load to the fragment; the fragment calls back through ActionListener
 * to cancel or load more. Track pages are fetched only through onLoadMore, each continuing from
 * the cursor stored on the artist.
 */
package com.aldenor.android.bach.artist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.db.ArtistEntity as Artist
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.track.ManageTrackFragment
import com.aldenor.android.bach.track.ManageTrackFragment.ActionListener
import com.aldenor.android.common.arch.BaseActivity

class ManageHotTrackActivity : BaseActivity(PageRegistry.manageHotTrackPage),
    ActionListener {
    override fun getLayoutId() = R.layout.activity_playlist_manage

    private lateinit var viewModel: ArtistViewModel
    private lateinit var loadingDialog: LoadingDialog
    private var trackFragment: ManageTrackFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loadingDialog = LoadingDialog(this)
        // The cast throws unless the layout's container holds a ManageTrackFragment, so past this
        // line trackFragment holds a fragment.
        trackFragment = supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment
        viewModel = ViewModelProviders.of(this).get(ArtistViewModel::class.java)
        val artistId = intent.getStringExtra("artist_id") ?: ""
        viewModel.loadArtist(artistId)

        val hotSong: Observer<Artist> = object : Observer<Artist> {
            override fun onChanged(t: Artist?) {
                if (t != null) {
                    // setShowDelete(false) and setHasMore(true) are applied again on every artist
                    // update, before the tracks are set.
                    trackFragment?.setShowDelete(false)
                    trackFragment?.setHasMore(true)
                    trackFragment?.setTracks(t.tracks)
                }
            }
        }
        viewModel.artistData.observe(this, hotSong)
        val loadTrackError: Observer<Boolean> = object : Observer<Boolean> {
            override fun onChanged(arg0: Boolean?) {
                if (arg0 != null) {
                    if (arg0) {
                        trackFragment?.setHasMore(arg0)
                    } else {
                        trackFragment?.setLoadMoreState(0)
                    }
                }
            }
        }
        viewModel.hasMoreTracks.observe(this, loadTrackError)
        val loadHotSongs: Observer<Boolean> = object : Observer<Boolean> {
            override fun onChanged(arg0: Boolean?) {
                if (arg0 != null && !arg0) {
                    trackFragment?.setLoadMoreState(1)
                }
            }
        }
        // The end of a load arrives after hasMoreTracks is set, so a last page returning ("c3",
        // false) gives the fragment setLoadMoreState(0) and then setLoadMoreState(1).
        viewModel.loading.observe(this, loadHotSongs)

        trackFragment?.setHasMore(true)
    }

    fun onItemsSelected(selectedItems: Collection<Track>) {
    }

    override fun onCancel() {
        onBackPressed()
    }

    override fun onLoadMore() {
        viewModel.loadTracks(false)
    }
}
