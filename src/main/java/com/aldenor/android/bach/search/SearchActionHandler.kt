/*
 * Turns taps and list requests from search results into logging, navigation and playback. Result
 * list views call back through the listener interfaces implemented here. For each clicked item the
 * handler asks searchModel for the item's request id and logs a group click, marked "top" when
 * searchModel reports the id among its results. It then navigates with a scene state cloned from
 * page for that request id. Tracks are instead inserted into the playing queue and started before
 * the player opens, while refresh and load-more re-run searchModel.search with the group's stored
 * query.
 */
package com.aldenor.android.bach.search

import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseFragment2
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.bach.common.datalog.paramenum.search.SearchToListEnterMethodEnum
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.info.FeedChannel
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.search.list.AlbumSearchList
import com.aldenor.android.bach.search.list.ArtistListPage
import com.aldenor.android.bach.search.list.ArtistSearchList
import com.aldenor.android.bach.search.list.PlaylistPageView
import com.aldenor.android.bach.search.list.SongSearchList
import com.aldenor.android.bach.search.list.TrackListPage
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackMenuPresenter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.SceneState

class SearchActionHandler(private val searchModel: SearchViewModel,
                          private val sceneState: SceneState,
                          private val page: BaseFragment2) : AlbumSearchList.AlbumListListener,
                                                     SongSearchList.SongListListener,
                                                     ArtistSearchList.ArtistListListener,
                                                     PlaylistPageView.PlaylistListener,
                                                     TrackListPage.TrackPageListener,
                                                     ArtistListPage.ArtistPageListener {

    /**
     * Built once from the constructor's sceneState; every click log below goes through it, while
     * navigation uses per-item clones of page.
     */
    private val eventLogger = SceneDataLogFactory.create(sceneState)

    /**
     * Does nothing for an empty list; otherwise index must lie within tracks. A track without
     * hasVid() stops with a toast before anything is logged or played.
     */
    override fun playTrackAt(index: Int, tracks: ArrayList<Track>) {
        if (!tracks.isEmpty()) {
            val playTrack = tracks[index]
            if (!playTrack.hasVid()) {
                ToastUtil.showMessageRes(R.string.warning_no_copyright)
                return
            }
            // The request id links the click log, the track's AudioEventData and the cloned scene
            // state to the search that produced this track.
            val requestId = searchModel.getRequestId(playTrack.getTrackId())

            var pos = if (searchModel.isInResults(playTrack.getTrackId())) {
                "top"
            } else {
                ""
            }
            eventLogger.onGroupClick(playTrack.getTrackId(), GroupType.Track, index, requestId, pos)
            if (!playTrack.hasVid()) {
                ToastUtil.showMessageRes(R.string.track_list_item_not_playable)
                return
            }
            // This local sceneState shadows the constructor field, so the event data and the
            // player navigation carry the clone for this request.
            val sceneState = page.clone(requestId)
            val data = AudioEventData()
            data.setDatalogParams(sceneState)
            data.group_id = playTrack.getTrackId()
            data.requestId = requestId
            // The event data is attached before the track enters the queue, so it travels with the
            // queued track.
            playTrack.setAudioEventData(data)

            // insertTrack returns the queue index where the track landed, and playIndex must use
            // that value rather than index, which only refers to the position in tracks.
            val newIndex = PlayingQueueCache.insertTrack(playTrack)

            PlayerController.instance.playIndex(newIndex)
            PlayerController.instance.play()

            // The player screen opens only after playback has been requested.
            page.navigate(R.id.navigation_play, null, sceneState)
        }
    }

    override fun onAlbumClick(album: Album, position: Int) {
        val requestId = searchModel.getRequestId(album.albumId)
        // pos is "top" when isInResults holds for the id and blank otherwise; every click handler
        // here uses the same rule.
        val pos = if (searchModel.isInResults(album.albumId)) {
            "top"
        } else {
            ""
        }
        eventLogger.onGroupClick(album.albumId, GroupType.Album, position, requestId, pos)
        // The destination must read the album id and cover under these same keys.
        val data = Bundle().apply {
            putSerializable("album_id", album.albumId)
            putParcelable("EXTRA_IMG_URL", album.urlPic)
        }
        page.navigate(R.id.action_to_album,
                                data,
                                page.clone(requestId))

    }

    override fun onArtistClick(artistInfo: ArtistEntity, position: Int) {
        val requestId = searchModel.getRequestId(artistInfo.id)
        val pos = if (searchModel.isInResults(artistInfo.id)) {
            "top"
        } else {
            ""
        }
        eventLogger.onGroupClick(artistInfo.id, GroupType.Artist, position, requestId, pos)
        val data = Bundle().apply { putString("artist_id", artistInfo.id) }
        page.navigate(R.id.action_to_artist,
                                data,
                                page.clone(requestId))
    }

    override fun onChannelClick(channel: FeedChannel, position: Int) {
        val requestId = searchModel.getRequestId(channel.channelId)
        val pos = if (searchModel.isInResults(channel.channelId)) {
            "top"
        } else {
            ""
        }
        eventLogger.onGroupClick(channel.channelId, GroupType.Channel, position, requestId, pos)
        val data = Bundle().apply { putSerializable("channel_id", channel.channelId) }
        page.navigate(R.id.action_to_channel_feeds,
                                data,
                                page.clone(requestId))
    }

    /**
     * No click is logged here and the list is not checked for emptiness, so index must be valid.
     * The menu is built only while page.activity is non-null; otherwise the call does nothing.
     */
    override fun showTrackMenu(index: Int, tracks: ArrayList<Track>) {
        val track = tracks[index]
        if (!track.hasVid()) {
            ToastUtil.showMessageRes(R.string.warning_no_copyright)
        } else {
            val requestId = searchModel.getRequestId(track.getTrackId())
            val currSceneState = page.clone(requestId)
            page.activity?.let {
                val menuPresenter = TrackMenuPresenter(it, currSceneState, page.router)
                val builder = TrackMenuDialog.Builder(it)
                builder.setTrack(track)
                // The menu receives the current user's playlists and id, and the delete option is
                // turned off.
                val userData = AccountManager.getUserData()
                builder.setPlaylists(userData.playlists, userData.id)
                builder.setShowDelete(false)
                builder.setListener(menuPresenter)
                builder.setSceneState(currSceneState)
                builder.show()
            }

        }
    }

    override fun onPlaylistClick(item: PlaylistEntity, position: Int) {
        val requestId = searchModel.getRequestId(item.id)
        val pos = if (searchModel.isInResults(item.id)) {
            "top"
        } else {
            ""
        }
        eventLogger.onGroupClick(item.id, GroupType.Playlist, position, requestId, pos)
        val currState = page.clone(requestId)
        val data = Bundle().apply {
            putSerializable("playlist_id", item.id)
            putParcelable("EXTRA_IMG_URL", item.urlCover)
        }
        page.navigate(R.id.action_to_playlist,
                                data,
                                currState)
    }

    override fun onTracksRemoved(tracks: ArrayList<Track>) {
    }

    /**
     * Plays the list with the constructor's sceneState rather than a per-request clone, and only
     * while page.activity is non-null.
     */
    override fun onTracksReplaced(tracks: ArrayList<Track>) {
        page.activity?.let {
            PlayerController.instance.playTrackList(it, tracks, sceneState)
        }
    }

    /**
     * Refresh and load-more differ only in the third argument and the enter method. For example,
     * loadMoreGroup(GroupType.Album), sent by AlbumSearchList.onLoadMore, becomes search(query,
     * Album, true, load), using the query stored for that group.
     */
    override fun refreshGroup(type: GroupType) {
        val query = searchModel.getGroupQuery(type)
        searchModel.search(query, type, false, SearchToListEnterMethodEnum.refresh)
    }

    override fun loadMoreGroup(type: GroupType) {
        val query = searchModel.getGroupQuery(type)
        searchModel.search(query, type, true, SearchToListEnterMethodEnum.load)
    }

    /**
     * Only a SearchFragment page can show a group's full list; any other page ignores the request.
     */
    override fun showGroupDetail(type: GroupType) {
        var fragment = page
        if (fragment is SearchFragment) {
            fragment.navigateToAll(type)
        }
    }

    override fun onUserClick(user: User, position: Int) {
        val requestId = searchModel.getRequestId(user.id)
        val pos = if (searchModel.isInResults(user.id)) {
            "top"
        } else {
            ""
        }
        eventLogger.onGroupClick(user.id, GroupType.User, position, requestId, pos)
        val currState = page.clone(requestId)
        val data = Bundle().apply { putString("user_id", (user.id)) }
        page.navigate(R.id.action_to_user, data, currState)
    }
}
