/*
 * Handles the recently played page: starting playback from a track list, opening the song manager
 * and the per-track menu, and logging track clicks. It registers on the event bus in onCreate and
 * unregisters in onDestroy; in between, any VideoId event clears the fragment's tracks. Each
 * onStart logs entry into the recent-play category of the mine tab, so returning to the page logs
 * it again.
 */
package com.aldenor.android.bach.mymusic

import android.content.Context
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.VideoId
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.datalog.datalogevents.EnterCategoryEvent
import com.aldenor.android.bach.common.datalog.paramenum.CategoryNameEnum
import com.aldenor.android.bach.common.datalog.paramenum.TabNameEnum
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackMenuPresenter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.ss.android.messagebus.Subscriber

class RecentlyPresenter(context: Context, view: RecentlyFragment) :
    BasePresenter<MvpView>(context) {

    override fun onCreate(savedInstanceState: Bundle?, persistentState: Bundle?) {
        super.onCreate(savedInstanceState, persistentState)
        setScene("", GroupType.None, PageType.List)
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        eventLog.logEvent(EnterCategoryEvent(TabNameEnum.mine, CategoryNameEnum.recent_play))
    }

    @Subscriber
    private fun updateDownloadPermissionUI(videoId: VideoId) {
        fragment.clearTracks()
    }

    fun playTrack(index: Int, tracks: ArrayList<Track>) {
        if (index >= 0 && index < tracks.size && !tracks[index].hasVid()) {
            ToastUtil.showMessageRes(R.string.warning_no_copyright)
            return
        }
        PlayingQueueCache.setPlayingList(tracks)
        val bundle = Bundle()
        bundle.putInt("TRACK_INDEX", index)
        fragment.navigate(R.id.navigation_play, bundle)
        reportTrackPlay(tracks[index])
    }

    fun openSongManager(tracks: ArrayList<Track>) {
        fragment.navigate(R.id.action_to_song_manage)
    }

    /**
     * Unlike playTrack, hands the list to the player controller with the current scene state
     * instead of navigating, and reports only the first track as clicked.
     */
    fun playTracks(tracks: ArrayList<Track>) {
        PlayerController.instance.playTrackList(getContext(), tracks, getCurrentState())
        reportTrackPlay(tracks[0])
    }

    private fun reportTrackPlay(track: Track?) {
        if (track != null) {
            eventLog.onGroupClick(track.getTrackId(), GroupType.Track)
        }
    }

    /**
     * The click is logged even when the fragment is detached; the menu is built only while
     * fragment.activity is non-null. The same scene state goes to the menu presenter and the
     * dialog, and that presenter receives the menu's callbacks.
     */
    fun showTrackMenu(trackInfo: Track) {
        eventLog.onGroupClick(trackInfo.getTrackId(), GroupType.Track)

        fragment.activity?.let {
            val trackPresenter = TrackMenuPresenter(it, getCurrentState(), fragment.router)
            TrackMenuDialog.Builder(it).setTrack(trackInfo).apply {
                // The menu takes the user's playlists as they are at this moment.
                val user = AccountManager.getUserData()
                setPlaylists(user.playlists, AccountManager.getUserId())
            }.setListener(trackPresenter).setSceneState(getCurrentState()).show()
        }
    }

    /**
     * Taken from the constructor's view argument and used for navigation and clearing tracks.
     */
    private val fragment: RecentlyFragment = view
}
