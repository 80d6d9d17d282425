/*
 * Shows the tracks, artists, albums and playlists related to the track the player has queued, and
 * turns taps on them into navigation, playback and analytics events. RelatedPresenter owns the
 * data flow: it asks RelatedViewModel to load a track's related feed, and its LiveData observer
 * calls back into showRelatedInfo, resetRelated or onNoNetwork, each of which logs the request
 * result for currentTrack before the adapter is updated. currentTrack is the track whose feed is
 * shown or being loaded. onRetryClick sets it from PlayerController, and it is reset to an empty
 * Track when the feed is dropped. Playing events from the message bus come back in through
 * onRetryClick, and the listener gets onBack when the page should close.
 */
package com.aldenor.android.bach.playing.related

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.datalog.paramenum.RequestResultEnum
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.repository.RelatedInfoRepository.FeedResult
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.ArtistPickerDialog as ArtistPicker
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.adapter.RelatedAdapter
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.common.BaseInfo
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.Scene
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.playing.event.PlayingEvent
import com.ss.android.messagebus.Subscriber

class RelatedFragment : BaseFragment<RelatedPresenter>(PageRegistry.relatedPage), RelatedAdapter.RelatedActionListener {
    /**
     * Receives onBack from the back button, and again after a tapped track has started playing.
     */
    var listener: Listener? = null
    /**
     * Read only by updateRelatedContent: while true, playing events from the bus do not trigger a
     * reload.
     */
    var needsRefresh: Boolean = false
    private val relatedAdapter by lazy {
        RelatedAdapter(context!!, this)
    }
    /**
     * Track whose related feed is shown or being loaded; the presenter's logging reads its id and
     * audio event data, so it is replaced with an empty Track when the feed is dropped.
     */
    private var currentTrack = Track()

    /**
     * Created on the first artist tap. A null selection is ignored; otherwise the click is logged
     * and the artist page opens with the artist_id argument.
     */
    private val artistPicker by lazy {
        ArtistPicker(context!!, object : ArtistPicker.ArtistSelectListener {
            override fun onArtistSelected(artist: ArtistEntity?) {
                artist?.let {
                    val bundle = Bundle()
                    getEventLog().onGroupClick(artist.id, GroupType.Artist)
                    bundle.putString("artist_id", artist.id)
                    navigate(R.id.action_to_artist, bundle)
                }
            }
        }, true)
    }

    override fun createPresenter(context: Context) = RelatedPresenter(this)

    override fun getLayoutId() = R.layout.fragment_related

    override fun initView(view: View, args: Bundle?) {
        view!!.findViewById<RecyclerView>(R.id.relatedView).apply {
            layoutManager = LinearLayoutManager(this@RelatedFragment.context, LinearLayoutManager.VERTICAL, false)
        }

        view!!.findViewById<RecyclerView>(R.id.relatedView).adapter = relatedAdapter

        view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            notifyListener()
        }
    }

    override fun onStart() {
        super.onStart()
        relatedAdapter.resumePlayback()
    }

    override fun onStop() {
        super.onStop()
        relatedAdapter.pausePlayback()
    }

    fun showRelatedInfo(relatedInfo: FeedResult) {
        val rre: RequestResultEnum
        // Any one of the three sections being empty counts as not enough result, e.g. 5 tracks, 3
        // artists and 0 track sets logs no_enough_result.
        if (relatedInfo.tracks.isEmpty() || relatedInfo.artists.isEmpty() || relatedInfo.trackSets.isEmpty()) {
            rre = RequestResultEnum.no_enough_result
        } else {
            rre = RequestResultEnum.success
        }
        presenter.logPlayResult(currentTrack, rre)
        // If the adapter does not accept the feed, currentTrack is cleared; otherwise the list
        // jumps back to the top for the new content.
        if (!relatedAdapter.bindRelatedInfo(relatedInfo)) {
            currentTrack = Track()
        } else {
            view!!.findViewById<RecyclerView>(R.id.relatedView).scrollToPosition(0)
        }
    }

    override fun onArtistClick(artist: ArtistEntity) {
        artistPicker.updateArtists(arrayListOf(artist))
    }

    override fun onCoverClick(info: BaseInfo) {
        if (info is AlbumInfo) {
            presenter.openAlbum(info)
            presenter.logGroupClick(info.id, GroupType.Album, currentTrack)
        } else if (info is PlaylistInfo) {
            presenter.openPlaylist(info)
            presenter.logGroupClick(info.id, GroupType.Playlist, currentTrack)
        }
    }

    /**
     * Only an in-range position is handled. The item becomes a Track carrying audio event data
     * stamped with this page's scene state; it is inserted into the playing queue and played at
     * the returned index, and then the page closes through the listener.
     */
    override fun onItemClick(position: Int, list: ArrayList<BaseInfo>?) {
        if (list != null && !list.isEmpty() && position >= 0 && position < list.size) {
            val trackInfo = list[position] as TrackInfo
            if (!trackInfo.hasCopyRight()) {
                ToastUtil.showMessageRes(R.string.track_list_item_not_playable)
                return
            }
            presenter.logGroupClick(trackInfo.id, GroupType.Track, currentTrack)
            val track = Track()
            val audioEventData = AudioEventData()
            audioEventData.setDatalogParams(this.sceneState)
            audioEventData.group_id = trackInfo.id
            trackInfo.audioEventData = audioEventData
            track.updateFrom(trackInfo)
            val index = PlayingQueueCache.insertTrack(track)
            PlayerController.playAt(index)
            PlayerController.play()
            notifyListener()
        }
    }

    private fun notifyListener() {
        listener?.onBack()
    }

    override fun shouldApplyBackground() = false

    /**
     * Acts only when the queued track differs from currentTrack, so repeated events for the same
     * track do not refetch. A track whose state is ready shows the empty state instead of loading;
     * otherwise it becomes currentTrack and its related feed is requested.
     */
    override fun onRetryClick() {
        val track = PlayerController.queuedTrack
        if (track != null && track.getTrackId() != currentTrack.getTrackId()) {
            if (track.isStateReady()) {
                relatedAdapter.showNoResult()
            } else {
                currentTrack = track
                presenter.playTrack(currentTrack.getTrackId())
            }
        }
    }

    /**
     * Sets the page scene to the queued track and copies its scene name, falling back to an empty
     * name when the track has no audio event data.
     */
    fun playCurrentTrack() {
        val track = PlayerController.queuedTrack
        if (track != null) {
            setScene(track.getTrackId(), GroupType.Track, PageType.List)
            this.sceneState.scene = Scene.fromValue(track.getAudioEventData()?.scene_name ?: "")
        }
    }

    override fun onMoreClick(position: Int, list: ArrayList<BaseInfo>?) {
        presenter.showTrackMenu(position, list)
    }

    interface Listener {
        fun onBack()
    }

    /**
     * Called by the message bus for each PlayingEvent while the fragment is registered.
     */
    @Subscriber
    fun updateRelatedContent(event: PlayingEvent) {
        if (!needsRefresh) {
            onRetryClick()
        }
    }

    /**
     * Registering here and unregistering in onDetach limit bus delivery to the time the fragment
     * is attached.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        EventBusHelper.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBusHelper.unregister(this)
    }

    /**
     * The result is logged against the old currentTrack before it is cleared, so the event names
     * the track whose request produced nothing.
     */
    fun resetRelated() {
        presenter.logPlayResult(currentTrack, RequestResultEnum.no_requst_result)
        currentTrack = Track()
        relatedAdapter.showNoResult()
    }

    /**
     * Same order as resetRelated: no_network is logged first, then the track is cleared and the
     * network error state is shown.
     */
    fun onNoNetwork() {
        presenter.logPlayResult(currentTrack, RequestResultEnum.no_network)
        currentTrack = Track()
        relatedAdapter.showNetworkError()
    }
}
