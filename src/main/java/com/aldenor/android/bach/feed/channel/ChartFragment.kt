/*
 * The fragment forwards its list callbacks, by position, to a presenter that owns the chart's
 * tracks. The presenter reads the chart id from the extras and binds the channel header from an
 * observed source. It then fills its tracks list from the chart fetch, or from the cached chart if
 * the fetch gives no data. Every later play, menu or manage action indexes into that same list.
 */
package com.aldenor.android.bach.feed.channel

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.db.ChartEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.FeedRepository
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackMenuPresenter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.arch.ValueResource
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType

/**
 * A chart channel (nav action_to_channel_chart, arg channel_id): the chart's tracks on the channel
 * track list, to play, play all, open a track's menu or manage.
 */
class ChartFragment : ChannelTracksFragment<ChartPresenter>(PageRegistry.chartPage) {
    /**
     * ChartPresenter calls fragment.context!! when it is constructed, so it must be created while
     * the fragment is attached.
     */
    override fun createPresenter(context: Context) = ChartPresenter(this)

    /**
     * Play all starts at index 0, so on an empty list playTracks returns without touching the
     * player.
     */
    override fun onPlayAllClicked() = presenter.playTracks(0)

    override fun onDownloadClicked() = presenter.openManageSongs()

    /**
     * The position goes to showTrackMenu, which ignores it if it is out of range or the fragment
     * has no activity.
     */
    override fun onItemRemoved(position: Int) = presenter.showTrackMenu(position)

    override fun onItemSelected(position: Int) = presenter.playTracks(position)
}

class ChartPresenter(private val fragment: ChartFragment) : BasePresenter<MvpView>(fragment.context!!) {
    private val repository = FeedRepository()
    private val tracks = arrayListOf<Track>()

    override fun onCreate(extras: Bundle?, saveInstanceState: Bundle?) {
        super.onCreate(extras, saveInstanceState)
        // A missing or non-String channel_id becomes "", which is then used as both the scene id
        // and the repository key.
        val chartId = extras?.getSerializable("channel_id") as? String ?: ""
        setScene(chartId, GroupType.Channel, PageType.List)
        // Null channel emissions are skipped, and the observer is tied to the fragment's
        // lifecycle.
        repository.observeChannel(chartId).observe(fragment, Observer { channel -> channel?.let { fragment.bindChannel(it) } })
        repository.fetchFeedChart(chartId).addObserver(object : OrderedErrorHandler<ValueResource<ChartEntity>>() {
            override fun onError(baseError: ValueResource<ChartEntity>?, errorCode: ErrorCode) {
                // This handler receives successful results too, so it shows a toast only for a
                // non-success code and then tries to show data anyway.
                if (errorCode != ErrorCode.success()) ToastUtil.showMessage(errorCode.message)
                // Data comes from the result first, then from the cached chart; if neither exists
                // the method returns and the earlier tracks stay on screen.
                val chart = baseError?.data ?: repository.getCachedChart(chartId) ?: return
                // The list is refilled in place, so later taps index the tracks shown here.
                tracks.clear()
                tracks.addAll(chart.tracks)
                fragment.setPlayAllCount(tracks.size)
                fragment.setTracks(tracks)
            }
        })
    }

    fun playTracks(index: Int) {
        // An out-of-range index, such as 0 on an empty chart, is ignored.
        if (index !in tracks.indices) return
        // The playlist has to be set before the index it points into, and both before play.
        PlayerController.setPlaylist(tracks)
        PlayerController.setCurrentIndex(index)
        PlayerController.play()
    }

    fun showTrackMenu(index: Int) {
        val activity = fragment.activity ?: return
        if (index !in tracks.indices) return
        TrackMenuDialog.Builder(activity)
            .setTrack(tracks[index])
            .setPlaylists(AccountManager.getUserData().playlists, AccountManager.getUserId())
            .setListener(TrackMenuPresenter(activity, getCurrentState(), fragment.router))
            .setSceneState(getCurrentState())
            .show()
    }

    fun openManageSongs() {
        if (tracks.isNotEmpty()) {
            // The tracks are handed over through PlayingQueueCache before navigating; with no
            // tracks nothing happens.
            PlayingQueueCache.pendingList = tracks
            fragment.navigate(R.id.action_to_recommend_song_manage)
        }
    }
}
