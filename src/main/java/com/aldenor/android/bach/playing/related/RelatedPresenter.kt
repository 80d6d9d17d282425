/*
 * Handles the related page's actions and analytics on behalf of RelatedFragment, and connects the
 * fragment to RelatedViewModel. The view model is scoped to the fragment, and onCreate observes
 * its relatedInfo LiveData with the fragment as lifecycle owner. A null value goes to onNoNetwork,
 * an empty feed to resetRelated and anything else to showRelatedInfo. Click logging looks up a
 * group's position in the latest feed held by that LiveData and takes request ids from the view
 * model, so those values reflect whichever load finished last. onDestroy unregisters from the bus
 * and removes the observers added in onCreate.
 */
package com.aldenor.android.bach.playing.related

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.datalog.datalogevents.GroupClickEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.RequestResultEvent
import com.aldenor.android.bach.common.datalog.paramenum.RequestResultEnum
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.repository.RelatedInfoRepository.FeedResult
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackMenuPresenter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.BaseInfo
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType

/**
 * Reads relatedFragment.context with !!, so it must be constructed while the fragment has a
 * context, as createPresenter does.
 */
class RelatedPresenter(private val relatedFragment: RelatedFragment) : BasePresenter<MvpView>(relatedFragment.context!!) {

    /**
     * Fetched from the fragment's ViewModelStore, so the fragment and this presenter share one
     * instance that survives configuration changes.
     */
    private val viewModel =
        ViewModelProviders.of(relatedFragment).get(RelatedViewModel::class.java)

    /**
     * Passes the album id and cover image URL to the album page.
     */
    fun openAlbum(albumInfo: AlbumInfo) {
        val bundle = Bundle()
        bundle.putSerializable("album_id", albumInfo.id)
        bundle.putParcelable("EXTRA_IMG_URL", albumInfo.urlPic)
        relatedFragment.navigate(R.id.action_to_album, bundle)
    }

    fun openPlaylist(itemInfo: PlaylistInfo) {
        val bundle = Bundle()
        bundle.putSerializable("playlist_id", itemInfo.id)
        bundle.putParcelable("EXTRA_IMG_URL", itemInfo.urlCover)
        relatedFragment.navigate(R.id.action_to_playlist, bundle)
    }

    /**
     * Positions outside the list, items that are not TrackInfo, or a fragment without an activity
     * open no menu. The menu gets a Track copied from the item, the playlists from
     * AccountManager's user data and a TrackMenuPresenter as its listener, with the add-to option
     * hidden.
     */
    fun showTrackMenu(position: Int, list: ArrayList<BaseInfo>?) {
        if (list != null && !list.isEmpty() && position >= 0 && position < list.size) {
            val item = list[position] as? TrackInfo
            val activity = relatedFragment.activity
            if (activity != null && item != null) {
                val track = Track()
                track.updateFrom(item)
                var trackMenuPresenter = TrackMenuPresenter(activity, getCurrentState(), relatedFragment.router)
                val userData = AccountManager.getUserData()
                var builder = TrackMenuDialog.Builder(activity, true)
                    .setTrack(track)
                        .setPlaylists(userData.playlists, userData.id)
                    .setShowAddTo(false)
                    .setListener(trackMenuPresenter)
                    .setSceneState(getCurrentState())
                builder.show()
            }
        }
    }

    /**
     * Starts a related-feed load; the result arrives later through the relatedInfo observer set up
     * in onCreate.
     */
    fun playTrack(trackId: String) {
        viewModel.loadRelated(trackId)
    }

    /**
     * Logs a click on a group reached from track. request_id comes from the view model lookup for
     * groupId, and click_pos is the group's index in the current feed, written as "-1" when it is
     * not found.
     */
    fun logGroupClick(groupId: String, groupType: GroupType, track: Track) {
        val requestId = viewModel.getImageUrl(groupId)
        GroupClickEvent().apply {
            from_group_id = track.getTrackId()
            from_group_type = GroupType.Track.label
            this.group_id = groupId
            this.group_type = groupType.label
            // A missing parent page, page or scene is logged as an empty string rather than
            // skipped.
            this.from_page = this@RelatedPresenter.getCurrentState().parent?.page?.name ?: ""
            this.page = this@RelatedPresenter.getCurrentState().page?.name ?: ""
            this.request_id = requestId ?: ""
            this.click_pos = getGroupPosition(groupType, groupId).toString()
            this.scene_name = this@RelatedPresenter.getCurrentState().scene?.value ?: ""
            eventLog.logEvent(this)
        }
    }

    /**
     * Albums and playlists share the trackSets list, while tracks and artists have their own
     * lists; the first matching id returns its index at once. For trackSets with ids a, b, c and
     * groupId b the result is 1. No feed yet, no match or any other group type gives -1.
     */
    fun getGroupPosition(groupType: GroupType, groupId: String): Int {
        var feedResult: FeedResult?
        // -1 represent not found
        var position = -1
        when (groupType) {
            GroupType.Track -> {
                feedResult = viewModel.relatedInfo.value
                feedResult?.tracks?.forEachIndexed { index, baseInfo ->
                    if (baseInfo.getInfoId() == groupId) {
                        return index
                    }
                }
            }
            GroupType.Album, GroupType.Playlist -> {
                feedResult = viewModel.relatedInfo.value
                feedResult?.trackSets?.forEachIndexed { index, baseInfo ->
                    if (baseInfo.getInfoId() == groupId) {
                        return index
                    }
                }
            }
            GroupType.Artist -> {
                feedResult = viewModel.relatedInfo.value
                feedResult?.artists?.forEachIndexed { index, baseInfo ->
                    if (baseInfo.getInfoId() == groupId) {
                        return index
                    }
                }
            }
            else -> {}
        }
        return position
    }

    /**
     * Nothing is logged when the track has no audio event data. The source group and scene come
     * from that data, and the request id comes from the cached related key.
     */
    fun logPlayResult(currentTrack: Track, result: RequestResultEnum) {
        val audioEventData = currentTrack.getAudioEventData()
        if (audioEventData != null) {
            RequestResultEvent().apply {
                this.from_group_id = audioEventData.from_group_id
                this.from_group_type = audioEventData.from_group_type
                this.group_id = currentTrack.getTrackId()
                this.scene_name = audioEventData.scene_name
                this.group_type = GroupType.Track.label
                this.request_id = viewModel.getCachedRelatedKey() ?: ""
                this.request_result_status = result.name
                eventLog.logEvent(this)
            }
        }
    }

    override fun onCreate(resumeState: Bundle?, shareState: Bundle?) {
        super.onCreate(resumeState, shareState)

        EventBusHelper.register(this)

        // A null value is treated as a network failure, yet playCurrentTrack still runs for it
        // before the value checks, so the scene is updated on every emission.
        viewModel.relatedInfo.observe(relatedFragment, Observer { relatedInfo ->
            if (relatedInfo == null) {
                relatedFragment.onNoNetwork()
            }
            relatedFragment.playCurrentTrack()
            relatedInfo?.let {
                if (it.totalCount() == 0) {
                    relatedFragment.resetRelated()
                } else {
                    relatedFragment.showRelatedInfo(it)
                    // Stored after showRelatedInfo, so later scene-based logging carries the
                    // request id of this feed.
                    relatedFragment.sceneState.requestId = viewModel.getCachedRelatedKey() ?: ""
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBusHelper.unregister(this)
        // Drops the observer added in onCreate right away instead of waiting for the fragment's
        // lifecycle to reach destroyed.
        viewModel.relatedInfo.removeObservers(relatedFragment)
    }
}
