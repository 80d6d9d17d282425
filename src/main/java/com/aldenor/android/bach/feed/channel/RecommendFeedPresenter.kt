/*
 * Connects a channel feed fragment to its RecommendFeedViewModel. onCreate reads the channel id,
 * registers the scene, observes the view model's LiveData and fetches the first page. Results come
 * back through those observers: the channel and items go to the fragment, a finished load ends the
 * spinner, and an album or playlist detail is played. Adapter clicks log an event and navigate to
 * the item's page with its id and image.
 */
package com.aldenor.android.bach.feed.channel

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.feed.adapter.FeedAdapter
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.SceneState

/**
 * The channel feed page's presenter: pages the channel's albums and playlists through
 * RecommendFeedViewModel, opens the one tapped, and plays the one the "play" button picked.
 */
class RecommendFeedPresenter(private val fragment: RecommendFeedFragment) :
    BasePresenter<MvpView>(fragment.context!!), FeedAdapter.FeedAdapterListener {

    /**
     * Scoped to the fragment through ViewModelProviders, so the same instance is returned while
     * the fragment lives, including across configuration changes.
     */
    private val viewModel = ViewModelProviders.of(fragment).get(RecommendFeedViewModel::class.java)
    /**
     * Holds a value only after onCreate, and stays empty if the extras carry no String under
     * channel_id.
     */
    private var channelId = ""

    override fun onCreate(extras: Bundle?, saveInstanceState: Bundle?) {
        super.onCreate(extras, saveInstanceState)
        // The as? cast means a null bundle, a missing key or a non-String value all fall back to
        // the empty default.
        channelId = extras?.getSerializable("channel_id") as? String ?: ""
        setScene(channelId, GroupType.Channel, PageType.List)
        viewModel.initChannel(channelId, eventLog)
        viewModel.feedChannel.observe(fragment, Observer { channel -> channel?.let { fragment.bindChannel(it) } })
        viewModel.feedItems.observe(fragment, Observer { items -> items?.let { fragment.showFeedItems(it) } })
        // Refresh and load-more both end through finishRefresh, but only on an explicit false;
        // true or null leaves the spinner running.
        viewModel.refreshState.observe(fragment, Observer { if (it == false) fragment.finishRefresh() })
        viewModel.loadMoreState.observe(fragment, Observer { if (it == false) fragment.finishRefresh() })
        // Details requested through setTargetSelected arrive here, and their tracks are played;
        // null values are skipped.
        viewModel.albumDetail.observe(fragment, Observer { album -> album?.let { play(it.tracks) } })
        viewModel.playlistDetail.observe(fragment, Observer { playlist -> playlist?.let { play(it.tracks) } })
        // A null or success code stays silent; any other code shows its message as a toast.
        viewModel.errorCode.observe(fragment, Observer { code ->
            if (code != null && code != ErrorCode.success()) ToastUtil.showMessage(code.message)
        })
        // Passing true asks for the first page, the same as a pull-down in setRefreshing.
        viewModel.fetchFeed(true)
    }

    /** Pull down (true) reloads the channel's first page; load more (false) asks for the next. */
    fun setRefreshing(refreshing: Boolean) {
        viewModel.fetchFeed(refreshing)
    }

    /** Fetches the album's or the playlist's tracks; they play once they arrive. */
    fun setTargetSelected(id: String, isAlbum: Boolean) {
        if (isAlbum) viewModel.loadAlbumDetail(id) else viewModel.loadPlaylistDetail(id)
    }

    private fun play(tracks: List<Track>) {
        // An empty list starts nothing; otherwise PlayerController tags each track that has no
        // AudioEventData with this page's scene state and plays from the first track.
        if (tracks.isNotEmpty()) PlayerController.play(fragment.context, tracks, getCurrentState())
    }

    override fun onAlbumClick(album: AlbumInfo, position: Int) {
        // Logs the tap with its list position and the view model's log tag before leaving the
        // page.
        eventLog.onGroupClick(album.id, GroupType.Album, position, getTargetName(album.id))
        val args = Bundle().also {
            it.putString("album_id", album.id)
            // The album page receives the id under album_id and the cover under EXTRA_IMG_URL.
            it.putParcelable("EXTRA_IMG_URL", album.urlPic)
        }
        fragment.navigate(R.id.action_to_album, args, fragment.clone(getTargetName(album.id)))
    }

    override fun onPlaylistClick(playlist: PlaylistInfo, position: Int) {
        eventLog.onGroupClick(playlist.id, GroupType.Playlist, position, getTargetName(playlist.id))
        val args = Bundle().also {
            it.putString("playlist_id", playlist.id)
            // Playlists pass urlCover where albums pass urlPic, under the same key.
            it.putParcelable("EXTRA_IMG_URL", playlist.urlCover)
        }
        fragment.navigate(R.id.action_to_playlist, args, fragment.clone(getTargetName(playlist.id)))
    }

    /**
     * Channel entries are not handled here, so tapping one does nothing.
     */
    override fun onFeedChannelClick(feedChannel: ChannelEntity, position: Int) {
    }

    /**
     * Target names are the view model's log tags for the id.
     */
    override fun getTargetName(targetId: String) = viewModel.getLogTag(targetId)

    override fun getSceneState(): SceneState = getCurrentState()
}
