/*
 * Handles taps and menu actions on the download list, deciding what each tap does from the track's
 * media file status as reported by MediaManager. The presenter captures the fragment's event
 * logger and download adapter once at construction, so the fragment must already provide both when
 * it is built. Both adapter callbacks route into handleTrackClick, which plays a track, opens its
 * menu, starts a download or shows a toast. Deletions made from the menu go through
 * TrackMenuHandler, which logs one deletion event per track and then asks the view model to remove
 * the tracks.
 */
package com.aldenor.android.bach.mymusic.download

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.datalog.datalogevents.GroupDelEvent
import com.aldenor.android.bach.common.datalog.datalogevents.download.DownloadEvent
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.mymusic.adapter.DownloadInfoAdapter.DownloadInfoListener
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackMenuPresenter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.Navigator2
import com.aldenor.android.common.router.SceneState
import com.chad.library.adapter.base.BaseQuickAdapter

class DownloadTrackPresenter(
    private val fragment: MyMusicDownloadFragment,
    val viewModel: DownloadTrackViewModel
) : DownloadInfoListener, BaseQuickAdapter.a, BaseQuickAdapter.b {

    /**
     * Read once here, so later logging always goes to the logger and adapter the fragment exposed
     * at construction time.
     */
    private val dataLogger = fragment.getEventLog()
    private val adapter = fragment.downloadAdapter

    /**
     * Delegates a normal tap to handleTrackClick with isLongPress false.
     */
    override fun a(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        handleTrackClick(position, false)
    }

    /**
     * Delegates with isLongPress true and returns true for every position, including out-of-range
     * ones that handleTrackClick ignores.
     */
    override fun b(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
        handleTrackClick(position, true)
        return true
    }

    fun handleTrackClick(position: Int, isLongPress: Boolean) {
        // Only positions 0 through size-1 are handled; with 5 items, -1 and 5 do nothing, and a
        // null item at a valid position is also skipped by the safe call below.
        if (position < 0 || position > this.adapter.data.size - 1) {
        } else {
            this.adapter.data[position]?.apply {
                val media = MediaManager.getMedia(this.getVid(), 1)
                val status = media.fileStatus

                if (status == 3) {
                    // track downloaded
                    if (isLongPress) {
                        showTrackMenu(this)
                    } else {
                        playDownloadedTracks(this)
                    }
                } else if (status == 4) {
                    onTrackPlay(this)
                } else {
                    ToastUtil.showMessageRes(R.string.download_status_downloading)
                }
            }
        }
    }

    /**
     * Returns quietly if the fragment has no activity; the dialog offers delete, hides download,
     * and reports menu results to TrackMenuHandler.
     */
    private fun showTrackMenu(track: Track) {
        val activity = fragment.getActivity() ?: return
        val sceneState = fragment.sceneState
        val router = fragment.router
        val handler = TrackMenuHandler(activity, sceneState, router)
        val builder = TrackMenuDialog.Builder(activity)
        builder.setTrack(track)

        val user = AccountManager.getUserData()
        builder.setPlaylists(user.playlists, user.id)
        builder.setShowDelete(true)
        builder.setShowDownload(false)

        builder.setListener(handler)
        builder.setSceneState(sceneState)
        builder.show()

    }

    private fun playDownloadedTracks(track: Track) {
        // The queue holds only status-3 tracks, so the index is taken in this filtered list: with
        // data [A(3), B(4), C(3)], tapping C gives [A, C] and index 1.
        val tracks = adapter.data.filter { trackInfo ->
            val trackMedia = MediaManager.getMedia(trackInfo.getVid(), 1)
            val status = trackMedia.fileStatus
            status == 3
        }

        val position = tracks.indexOf(track)
        // The queue is set before navigating so the play screen has it when it reads TRACK_INDEX.
        PlayingQueueCache.setPlayingList(tracks)

        val bundle = Bundle()
        bundle.putInt("TRACK_INDEX", position)
        fragment.navigate(R.id.navigation_play, bundle)

        dataLogger.onGroupClick(
            track.getTrackId(),
            GroupType.Track)
    }

    override fun onTrackRemove(trackInfo: Track) {
        // The collected flag is cleared before the activity check, so it changes even when no menu
        // can be shown.
        trackInfo.setCollected(false)

        val activity = fragment.getActivity() ?: return
        val sceneState = fragment.sceneState
        val router = fragment.router
        val handler = TrackMenuHandler(activity, sceneState, router)
        val builder = TrackMenuDialog.Builder(activity)
        builder.setTrack(trackInfo)

        val user = AccountManager.getUserData()
        builder.setPlaylists(user.playlists, user.id)
        builder.setShowDelete(true)
        builder.setShowDownload(false)

        builder.setListener(handler)
        builder.setSceneState(sceneState)
        builder.show()
    }

    override fun onTrackPlay(trackInfo: Track) {

        // is_download_all is 0 because a single track is downloaded, and the event is logged even
        // if no activity is available to start the download.
        val event = DownloadEvent().apply {
            is_download_all = 0
            group_id = trackInfo.getTrackId()
            group_type = GroupType.Track.label
            track_quality = trackInfo.getQuality().name
        }

        dataLogger.logEvent(event)

        fragment.getActivity()?.let {
            MediaManager.downloadMediaWithQuota(it, trackInfo.getTrackId(), trackInfo.getVid(), 1, trackInfo.getQuality())
        }
    }

    /**
     * Inner class so closeMenu can reach the presenter's dataLogger and viewModel.
     */
    private inner class TrackMenuHandler(owner: FragmentActivity,
                                         sceneState: SceneState,
                                         router: Navigator2
    ) : TrackMenuPresenter(owner, sceneState, router) {

        override fun closeMenu(dialog: TrackMenuDialog, tracks: List<Track>) {
            super.closeMenu(dialog, tracks)
            // One GroupDelEvent per removed track; an empty list logs nothing and still calls
            // removeTracks.
            tracks.forEach {
                val event = GroupDelEvent().apply {
                    this.group_type = GroupType.Track.label
                    this.group_id = it.getTrackId()
                }
                dataLogger.logEvent(event)
            }
            viewModel.removeTracks(tracks)
        }
    }
}
