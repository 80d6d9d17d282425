/*
 * Shows a playlist's tracks for management inside the ManageTrackFragment found in the layout's
 * container. onCreate loads the playlist through PlaylistViewModel and pushes its tracks, paging
 * state and owner-only delete and drag switches into the fragment. The fragment calls back through
 * ActionListener: selected tracks go to viewModel.addTracks, whose addTracksResult updates the
 * list and logs events, cancel goes back, and load more asks for the next page. On destroy the
 * tracks still in the fragment are passed to viewModel.removeTracks.
 */
package com.aldenor.android.bach.collection.playlist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.datalogevents.playlist.RemoveFromPlaylistEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.bach.common.datalog.paramenum.HttpRequestResultEnum
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.track.ManageTrackFragment
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.BaseActivity2
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType

class ManagePlaylistActivity : BaseActivity2(page = PageRegistry.managePlaylistPage), ManageTrackFragment.ActionListener {
    /**
     * Assigned once in onCreate from the container fragment; every later use goes through a safe
     * call.
     */
    private var trackFragment: ManageTrackFragment? = null
    private lateinit var viewModel: PlaylistViewModel
    /**
     * Built from sceneState while the activity is constructed, before setScene runs in onCreate.
     */
    private val datalogger: DataLogger = SceneDataLogFactory.create(sceneState)

    // progress loader
    private lateinit var progressView: LoadingDialog

    override fun getLayoutId() = R.layout.activity_playlist_manage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // loading dialog
        progressView = LoadingDialog(this)

        trackFragment = supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment
        // A missing "playlist_id" extra becomes an empty id, which is still used for the scene and
        // the load.
        val playlistId = intent.getStringExtra("playlist_id") ?: ""

        this.setScene(playlistId, GroupType.Playlist, PageType.Detail)

        viewModel = ViewModelProviders.of(this).get(PlaylistViewModel::class.java)

        viewModel.loadPlaylist(playlistId)

        viewModel.playlist.observe(this, Observer<PlaylistEntity?> { playlistEntity ->
            playlistEntity?.let {
                // Only the playlist's owner, compared by user id, gets deleting and drag
                // reordering.
                val isOwner = AccountManager.getUserId() == it.ownerId
                trackFragment?.setShowDelete(isOwner)
                trackFragment?.addDownloadedTracks(playlistEntity.tracks)
                trackFragment?.setDragEnabled(isOwner)
                trackFragment?.setPlaylistId(playlistId)
            }
        })

        viewModel.hasMore.observe(this, Observer<Boolean?> {
            // A null hasMore counts as false and disables swipe and load more: the last page asks no more.
            trackFragment?.setSwipeEnabled(it ?: false)
            trackFragment?.setHasMore(it ?: false)
        })

        viewModel.loading.observe(this, Observer<Boolean?> {
            it?.let {
                if (it) {
                    progressView.show()
                } else {
                    progressView.cancel()
                }
            }
        })

        viewModel.error.observe(this, ManagePlaylistErrorObserver)
        // On success the fragment keeps the tracks left; one event per track is logged whether
        // or not the call succeeded.
        viewModel.addTracksResult.observe(this, Observer {
            it?.let { pair ->
                val successStatus = if (pair.first == ErrorCode.success()) {
                    // Kotlin list minus drops every element equal to one that was sent, so tracks
                    // [A, B, C] after sending [B] become [A, C].
                    trackFragment?.let { f -> f.setTracks(f.getTracks() - pair.second) }
                    HttpRequestResultEnum.success.name
                } else {
                    HttpRequestResultEnum.server_exception.name
                }

                for (i in pair.second) {
                    // Each track in the result gets its own event with the track id and the shared
                    // success status.
                    datalogger.logEvent(RemoveFromPlaylistEvent.create(i.getTrackId(), GroupType.Track.label, successStatus))
                }
            }
        })

    }

    /**
     * Copies the selection into a list; the outcome comes back through the addTracksResult
     * observer.
     */
    override fun onDeleteTracks(selectedItems: Collection<Track>) {
        viewModel.addTracks(selectedItems.toList())
    }

    override fun onCancel() {
        onBackPressed()
    }

    /**
     * The false argument is passed to refresh for every load-more request from the fragment.
     */
    public override fun onLoadMore() {
        //上拉加载
        viewModel.refresh(false)
    }

    override fun onDestroy() {
        // Runs before super.onDestroy, and is skipped when the fragment or its track list is null.
        trackFragment?.getTracks()?.let {
            viewModel.removeTracks(it)
        }

        super.onDestroy()
    }

    // -----------------------------------------------------------------------------------------
    //                                      ErrorObserver
    // -----------------------------------------------------------------------------------------

    private object ManagePlaylistErrorObserver : Observer<ErrorCode?> {
        /**
         * Same rule as the edit screen: only non-success codes are toasted.
         */
        override fun onChanged(errorCode: ErrorCode?) {
            errorCode?.let {
                if (it != ErrorCode.success()) {
                    ToastUtil.showMessage(it.message)
                }
            }
        }
    }
}
