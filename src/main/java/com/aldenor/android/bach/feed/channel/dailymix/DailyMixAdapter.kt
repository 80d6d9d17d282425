/*
 * Presenter for the daily mix screen, sitting between DailyMixFragment and DailyMixViewModel.
 * onCreate points the view model at the channel and subscribes to its LiveData. Each update is
 * pushed into the fragment, and the track list is copied into the local tracks list that the play,
 * menu and manage actions read from. Before tracks go to the player or the playing queue,
 * fillEventData stamps each one with datalog data built from the current scene state and
 * channelId.
 */
package com.aldenor.android.bach.feed.channel.dailymix

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackMenuPresenter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.bytedance.common.utility.Logger

class DailyMixAdapter(private val dailyMixFragment: DailyMixFragment) : BasePresenter<MvpView>(dailyMixFragment.context!!) {
    private val viewModel = ViewModelProviders.of(dailyMixFragment)
            .get(DailyMixViewModel::class.java)
    /**
     * Filled only from the "channel_id" key of savedInstanceState; when there is no saved state it
     * stays empty, and that value is what setScene and the view model receive.
     */
    private var channelId = ""
    /**
     * Local copy of the latest published tracks; it is cleared and refilled on each update rather
     * than replaced, and it is the list handed to the player and the queue caches.
     */
    private val tracks = arrayListOf<Track>()

    override fun onCreate(savedInstanceState: Bundle?, argumentsBundle: Bundle?) {
        super.onCreate(savedInstanceState, argumentsBundle)
        savedInstanceState?.run {
            channelId = getString("channel_id", "")
        }
        setScene(channelId, GroupType.Personalized, PageType.List)
        // setup replaces mixLiveData with the repository's LiveData, so it must run before
        // mixLiveData is observed on the next line.
        viewModel.setup(channelId, eventLog)
        viewModel.mixLiveData.observe(dailyMixFragment, Observer {
            it?.run {
                dailyMixFragment.bindChannel(it)
            }
        })
        viewModel.tracksLiveData.observe(dailyMixFragment, Observer {
            if (it != null) {
                tracks.clear()
                tracks.addAll(it)
                dailyMixFragment.setPlayAllCount(tracks.size)
                dailyMixFragment.setTracks(tracks)
                // When nothing is playing, a newly published track list starts playing at once;
                // while playback runs, the list is only shown.
                if(! PlayerController.isPlaying()) {
                    playTracks()
                }
            }
        })
        viewModel.loadingLiveData.observe(dailyMixFragment, Observer {
            // Only an explicit false ends the refresh; true and null are ignored.
            if (it == false) {
                dailyMixFragment.finishRefresh()
            }
        })
        viewModel.errorLiveData.observe(dailyMixFragment, ErrorObserver)
    }

    fun refresh(shouldRefresh: Boolean) {
        viewModel.loadTracks(shouldRefresh)
    }

    fun buildLoadingDialog() {
        viewModel.loadMore()
    }

    fun playTrack(index: Int) {
        Logger.debug(logTag, "open playing page: index:$index")
        // An empty list or an out-of-range index returns before any logging or navigation, e.g.
        // index 5 with 5 tracks.
        if (tracks.size == 0 || index < 0 || index >= tracks.size) return
        fillEventData()
        val track = tracks[index]
        eventLog.onGroupClick(track.getTrackId(), GroupType.Track, index, viewModel.getTrackUrl(track.getTrackId()))
        // Event data is filled first so every queued track carries it, and the play page gets the
        // whole list plus TRACK_INDEX rather than a single track.
        PlayingQueueCache.setPlayingList(tracks)
        val bundle = Bundle().apply {
            putInt("TRACK_INDEX", index)
        }
        dailyMixFragment.navigate(R.id.navigation_play, bundle)
    }

    fun showTrackMenu(index: Int) {
        if (index < 0 || index >= tracks.size) return
        val trackInfo = tracks[index]
        dailyMixFragment.activity?.run {
            // The request id is set on the shared scene state before the presenter and dialog are
            // built, since both are given that same state object.
            getCurrentState().requestId = viewModel.getTrackUrl(trackInfo.getTrackId())
            val presenter = TrackMenuPresenter(this, getCurrentState(), dailyMixFragment.router)
            TrackMenuDialog.Builder(this)
                    .setTrack(trackInfo)
                    .apply {
                        val user = AccountManager.getUserData()
                        setPlaylists(user.playlists, AccountManager.getUserId())
                    }
                    .setListener(presenter)
                    .setSceneState(getCurrentState())
                    .show()
        }
    }

    fun openManageSongs() {
        if (tracks.isNotEmpty()) {
            PlayingQueueCache.pendingList = tracks
            dailyMixFragment.navigate(R.id.action_to_recommend_song_manage)
        }
    }

    fun playTracks() {
        if (tracks.isNotEmpty()) {
            // Fills event data on every track, then hands the whole list to the player with the
            // current scene state; an empty list does nothing.
            fillEventData()
            PlayerController.play(dailyMixFragment.context!!, tracks, getCurrentState())
        }
    }

    private fun fillEventData() {
        // For each track, group_id is the track id, from_group_id is channelId and requestId is
        // the view model's lookup for that track; the object is attached to the track itself.
        for (track in tracks) {
            val data = AudioEventData()
            data.setDatalogParams(getCurrentState())
            data.group_id = track.getTrackId()
            data.from_group_id = channelId
            data.from_group_type = getCurrentState().groupType.label
            data.requestId = viewModel.getTrackUrl(track.getTrackId())
            track.setAudioEventData(data)
        }
    }

    /**
     * Shared singleton observer: a null code or one equal to ErrorCode.success() shows nothing,
     * and any other code is shown as a toast with its message.
     */
    private object ErrorObserver : Observer<ErrorCode> {
        override fun onChanged(errorCode: ErrorCode?) {
            errorCode?.let {
                if (errorCode != ErrorCode.success()) {
                    ToastUtil.showMessage(errorCode.message)
                }
            }
        }
    }
}
