/*
 * Carries out the actions chosen in a TrackMenuDialog for a list of tracks: play next, download,
 * collect, add to or create a playlist, close and go to login. Play next and download run here
 * directly and log one data event per track. Collecting, adding and creating go through the
 * activity-scoped TrackMenuViewModel, whose LiveData results are observed in init and turned into
 * toasts and a loading dialog. addToPlaylist and createPlaylistWithTitle keep the dialog only
 * through a WeakReference, so a later successful create can dismiss it without keeping it alive.
 */
package com.aldenor.android.bach.track

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.datalog.datalogevents.download.DownloadEvent
import com.aldenor.android.bach.common.datalog.datalogevents.group.GroupCollectEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.datalog.datalogevents.playlist.AddToCurrentPlaylistEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.Navigator2
import com.aldenor.android.common.router.SceneState
import java.lang.ref.WeakReference

open class TrackMenuPresenter(
    private val owner: FragmentActivity,
    private val sceneState: SceneState,
    private val router: Navigator2,
    private val datalogReporter: DataLogger = SceneDataLogFactory.create(sceneState)
) : TrackMenuDialog.TrackMenuListener {

    /**
     * Scoped to the activity, so every presenter built for the same owner shares this one view
     * model and its LiveData.
     */
    private val viewModel = ViewModelProviders.of(owner).get(TrackMenuViewModel::class.java)
    private var dialogRef: WeakReference<TrackMenuDialog>? = null
    private var loadingDialog: LoadingDialog? = null

    /**
     * The view model outlives each presenter, so observers left by an earlier presenter for this
     * owner are removed and the state is reset before new ones are added; otherwise each result
     * would be toasted once per presenter created.
     */
    init {
        viewModel.let {
            it.loadingState.removeObservers(owner)
            it.addResult.removeObservers(owner)
            it.createResult.removeObservers(owner)
            it.collectResult.removeObservers(owner)
            it.removeResult.removeObservers(owner)
            it.reset()
            it.logger = datalogReporter
        }

        viewModel.loadingState.observe(owner, Observer<Boolean> {
            // A null value counts as false and closes the dialog.
            if (it ?: false) {
                loadingDialog = showLoadingDialog()
            } else {
                loadingDialog?.dismiss()
            }
        })

        // Matched by numeric code; a null result has no code and falls through to the failure
        // message.
        viewModel.addResult.observe(owner, Observer<ErrorCode> {
            val info = when (it?.code) {
                ErrorCode.Companion.success().code -> (R.string.playlist_message_add_track_to_playlist_successfully)
                ErrorCode.Companion.networkError().code -> (R.string.common_network_unstable)
                else -> (R.string.playlist_message_add_track_to_playlist_faile)
            }
            ToastUtil.showMessageRes(info)
        })

        viewModel.createResult.observe(owner, Observer<ErrorCode> {
            // Only a successful create dismisses the menu dialog remembered in dialogRef; a failed
            // one leaves it open for another try.
            val info = when (it) {
                ErrorCode.Companion.success() -> {
                    dismissMenuDialog()
                    R.string.playlist_message_create_playlist_successfully
                }
                ErrorCode.Companion.networkError() -> R.string.common_network_unstable
                else -> R.string.playlist_message_create_playlist_failed
            }
            ToastUtil.showMessageRes(info)
        })

        viewModel.removeResult.observe(owner, Observer<ErrorCode> {
            val info = when (it) {
                ErrorCode.Companion.success() -> owner.getString(R.string.added_to_collection)
                ErrorCode.Companion.networkError() -> owner.getString(R.string.common_network_unstable)
                else -> it?.message ?: owner.getString(R.string.ss_error_server_error)
            }
            ToastUtil.showMessage(info)
        })
    }

    private fun dismissMenuDialog() {
        dialogRef?.get()?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    private fun showLoadingDialog(): LoadingDialog {
        // Reuses the dialog already held in loadingDialog, so repeated true values show one dialog
        // instead of stacking new ones.
        val dialog = loadingDialog ?: LoadingDialog(owner)
        dialog.setCancelable(true)
        if (!dialog.isShowing) dialog.show()
        return dialog
    }

    /**
     * Each track gets audio event data from the scene before it is queued, and one
     * AddToCurrentPlaylistEvent is logged per track; a single toast follows the loop.
     */
    override fun addToPlayNext(dialog: TrackMenuDialog, tracks: List<Track>) {
        dialog.dismiss()
        for (track in tracks) {
            val eventData = AudioEventData()
            eventData.setDatalogParams(sceneState)
            eventData.group_id = track.getTrackId()
            eventData.click_pos = 0
            eventData.requestId = sceneState.requestId
            AddToCurrentPlaylistEvent().run {
                from_group_id = sceneState.groupId
                from_group_type = sceneState.groupType.label
                group_id = track.getTrackId()
                group_type = GroupType.Track.label
                datalogReporter.logEvent(this)
            }

            track.setAudioEventData(eventData)
            PlayerController.addToPlayNext(track)
            // Playback is paused when the queue holds just this one track and shuffle is on.
            if (PlayerController.playlist.size == 1 && PlayerController.isShuffleEnabled) {
                PlayerController.pause()
            }
        }
        ToastUtil.showMessageRes(R.string.play_add_next_success)
    }

    /**
     * The dialog stays open while the view model works; the result arrives through the addResult
     * observer, which shows a toast but does not dismiss it.
     */
    override fun addToPlaylist(dialog: TrackMenuDialog, tracks: List<Track>, target: PlaylistEntity) {
        dialogRef = WeakReference(dialog)
        viewModel.addTracksToPlaylist(tracks, target.id, sceneState)
    }

    override fun downloadTracks(dialog: TrackMenuDialog, tracks: List<Track>, type: QUALITY) {
        dialog.dismiss()

        for (track in tracks) {
            val downloadLog = DownloadEvent()

            downloadLog.is_download_all = 0
            track.setQuality(type)
            // The logged quality follows the chosen tier: highest and higher both read getHr,
            // medium reads getMr, and any other tier reads getLr.
            downloadLog.track_quality = when (type) {
                QUALITY.highest,
                QUALITY.higher -> track.getHr().quality
                QUALITY.medium -> track.getMr().quality
                else -> track.getLr().quality
            }
            downloadLog.from_group_id = sceneState.groupId
            downloadLog.from_group_type = sceneState.groupType.label
            downloadLog.group_id = track.getTrackId()
            downloadLog.group_type = GroupType.Track.label
            downloadLog.position = sceneState.pageType.label
            datalogReporter.logEvent(downloadLog)
        }

        // A false result from MediaManager is reported to the user as a repeated download.
        if (!MediaManager.downloadTracks(owner, tracks.toList(), type)) {
            ToastUtil.showMessageRes(R.string.download_repeat)
        }
    }

    override fun closeMenu(dialog: TrackMenuDialog, tracks: List<Track>) {
        dialog.dismiss()
    }

    override fun navigateToLogin() {
        router.navigate(R.id.action_to_login, null, sceneState)
    }

    override fun collectTracks(dialog: TrackMenuDialog, tracks: List<Track>) {
        dialog.dismiss()

        // Only tracks not yet collected are sent; if all of them already are, one toast replaces
        // the request and nothing is logged.
        val needCollectTrackList = mutableListOf<Track>()

        tracks.forEach {
            if (!it.isCollected()) {
                needCollectTrackList.add(it)
            }
        }

        if (needCollectTrackList.isEmpty()) {
            ToastUtil.showMessageRes(R.string.playlist_message_track_collected)
            return
        }

        viewModel.collectTracks(needCollectTrackList)

        for (track in needCollectTrackList) {
            //打点日志
            val collect = GroupCollectEvent()

            collect.group_type = GroupType.Track.label
            collect.group_id = track.getTrackId()
            collect.is_favorite = 1

            // Origin fields are copied only when the track carries audio event data, as set by
            // addToPlayNext; otherwise the event is logged without them.
            track.getAudioEventData()?.let {
                collect.from_group_id = it.from_group_id
                collect.from_group_type = it.from_group_type
                collect.from_page = it.from_page
                collect.scene_name = it.scene_name
                collect.position = it.position
                collect.request_id = it.requestId
            }

            datalogReporter.logEvent(collect)
        }
    }

    /**
     * Keeps the dialog so that the createResult observer can dismiss it after a successful create.
     */
    override fun createPlaylistWithTitle(dialog: TrackMenuDialog, tracks: List<Track>, title: String, privacy: Boolean) {
        dialogRef = WeakReference(dialog)
        viewModel.createPlaylist(tracks, title, privacy, sceneState)
    }
}
