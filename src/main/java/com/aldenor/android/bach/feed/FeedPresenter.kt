/*
 * Connects the feed fragment to a FeedViewModel. onCreate asks the view model for locally stored
 * feeds, then observes its LiveData streams and pushes items, extra feeds, refresh and load-more
 * outcomes and errors into the fragment. Adapter clicks on albums, playlists and channels are
 * logged against a target key from the view model and turned into navigation with a cloned scene
 * state. An event-bus subscription lives from onCreate to onDestroy and lets a page refresh event
 * scroll the list to the top. Each pause flushes impression logs on a background executor.
 */
package com.aldenor.android.bach.feed

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.event.PageRefreshEvent
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.datalog.DataLogImpressionManager
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.enums.FeedChannelEnum
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.services.ThreadPoolHolder
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.feed.adapter.FeedAdapter
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.Scene
import com.aldenor.android.common.router.SceneState
import com.ss.android.messagebus.Subscriber

/**
 * The fragment must already be attached when this is built, because its context is unwrapped with
 * !! and a null context throws here.
 */
class FeedPresenter(feedFragment: FeedFragment) : BasePresenter<MvpView>(feedFragment.context!!), FeedAdapter.FeedAdapterListener {

    private val fragment: FeedFragment = feedFragment

    /**
     * Scoped to the fragment, so the same FeedViewModel instance is returned for it until the
     * fragment is destroyed.
     */
    private val viewModel: FeedViewModel = ViewModelProviders.of(fragment).get(FeedViewModel::class.java)

    override fun onCreate(arguments: Bundle?, savedInstanceState: Bundle?) {
        super.onCreate(arguments, savedInstanceState)
        setScene("", GroupType.None, PageType.List)
        // The load starts before the observers below are attached; LiveData still hands each
        // observer the latest value once the fragment is active.
        viewModel.loadLocalFeeds("", eventLog)
        viewModel.getFeedItems().observe(fragment, Observer { list -> list?.let { fragment.setFeedItems(it) } })
        viewModel.getAllFeeds().observe(fragment, Observer { list -> list?.let { fragment.addFeeds(it) } })
        viewModel.getLoadMoreResult().observe(fragment, Observer { result -> result?.let { fragment.finishRefreshing() } })
        viewModel.getRefreshResult().observe(fragment, Observer { result ->
            result?.let {
                // Only a pair whose first value is false sets the header offset from the second
                // value and stops the refreshing indicator; a true or null first is ignored here.
                if (it.first == false) {
                    fragment.setHeaderOffset(it.second)
                    fragment.finishRefreshing()
                }
            }
        })
        // One stateless observer object serves every presenter instance.
        viewModel.getLoadError().observe(fragment, ErrorObserver)
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    fun setRefreshing(refreshing: Boolean) {
        // Runs for both true and false; only true also fetches remote feeds.
        viewModel.loadFeeds(refreshing)
        // handle pull to refresh
        if (refreshing) {
            viewModel.fetchRemoteFeeds()
        }
    }

    @Subscriber
    fun onRefresh(event: PageRefreshEvent) {
        val pageName = event.page
        // Only the discovery page triggers a scroll; refresh events for any other page are
        // ignored.
        when (pageName) {
            PageRegistry.discoveryPage -> {
                fragment.scrollToTop()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Flushing is submitted to the shared executor so the impression log write stays off the
        // calling thread.
        ThreadPoolHolder.getExecutor().submit(LogFlushTask)
    }

    private object LogFlushTask : Runnable {
        override fun run() {
            DataLogImpressionManager.flush()
        }
    }

    override fun onAlbumClick(album: AlbumInfo, index: Int) {
        // The same key feeds the click log and the cloned state, so both name the same target.
        val targetName = viewModel.getTargetKey(album.id)
        eventLog.onGroupClick(album.id, GroupType.Album, index, targetName)

        val args = Bundle().also {
            it.putString("album_id", album.id)
            it.putParcelable("EXTRA_IMG_URL", album.urlPic)
        }
        val groupState = fragment.clone(targetName)
        fragment.navigate(R.id.action_to_album, args, groupState)
    }

    override fun onPlaylistClick(playlistInfo: PlaylistInfo, index: Int) {
        val targetName = viewModel.getTargetKey(playlistInfo.id)
        eventLog.onGroupClick(playlistInfo.id, GroupType.Playlist, index, targetName)
        val args = Bundle().also {
            it.putString("playlist_id", playlistInfo.id)
            it.putParcelable("EXTRA_IMG_URL", playlistInfo.urlCover)
        }
        val groupState = fragment.clone(targetName)
        fragment.navigate(R.id.action_to_playlist, args, groupState)
    }

    override fun onFeedChannelClick(feedChannel: ChannelEntity, index: Int) {
        val channelName = viewModel.getTargetKey(feedChannel.channelId)
        val state = fragment.clone(channelName, Scene.Channel)
        val arguments = Bundle().also { bundle -> bundle.putSerializable("channel_id", feedChannel.channelId) }
        // Type strings are matched against enum constant names. feed_track logs as Personalized
        // rather than Channel, and an unknown type yields 0, which skips both the log and the
        // navigation below.
        val pageId = if (feedChannel.type == FeedChannelEnum.feed.name) {
            eventLog.onGroupClickWithScene(feedChannel.channelId, GroupType.Channel, index, state)
            R.id.action_to_channel_feeds
        } else if (feedChannel.type == FeedChannelEnum.chart.name) {
            eventLog.onGroupClickWithScene(feedChannel.channelId, GroupType.Channel, index, state)
            R.id.action_to_channel_chart
        } else if (feedChannel.type == FeedChannelEnum.feed_track.name) {
            eventLog.onGroupClickWithScene(feedChannel.channelId, GroupType.Personalized, index, state)
            R.id.action_to_channel_daily_mix
        } else {
            0
        }
        if (pageId > 0) {
            fragment.navigate(pageId, arguments, state)
        }
    }

    /**
     * Navigates to the search destination with no arguments or scene state.
     */
    fun buildLoadingDialog() {
        fragment.navigate(R.id.navigation_search)
    }

    private object ErrorObserver : Observer<ErrorCode> {
        override fun onChanged(t: ErrorCode?) {
            t?.let {
                // Codes equal to ErrorCode.success() are swallowed; any other code shows its
                // message as a toast.
                if (it != ErrorCode.success()) {
                    ToastUtil.showMessage(it.message)
                }
            }
        }
    }

    /**
     * Uses the same view-model lookup as the click handlers, so logged names match.
     */
    override fun getTargetName(targetId: String) = viewModel.getTargetKey(targetId)

    override fun getSceneState(): SceneState {
        return getCurrentState()
    }
}
