/*
 * Runs the playlist actions behind a track menu: adding tracks to a playlist, collecting tracks,
 * and creating a playlist that can then receive tracks. Each action raises loadingState, calls
 * PlaylistRepository or TrackRepository and publishes the resulting ErrorCode through its own
 * LiveData. Analytics events go to the optional logger. createPlaylist reuses a request id while
 * the title stays the same. reset swaps every LiveData for a new instance, so observers have to
 * subscribe again after calling it.
 */
package com.aldenor.android.bach.track

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.MutableLiveData
import com.aldenor.android.bach.common.datalog.datalogevents.playlist.AddToPlaylistEvent
import com.aldenor.android.bach.common.datalog.datalogevents.playlist.CreatePlaylistEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.db.PlaylistEntity as Playlist
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.PlaylistRepository
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.common.repository.setOrPost
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.extensions.onResult
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.SceneState
import java.util.UUID

class TrackMenuViewModel : ViewModel() {
    private val playlistRepository = PlaylistRepository()
    private val trackRepository = TrackRepository()

    var loadingState = MutableLiveData<Boolean>()
        private set

    var addResult = MutableLiveData<ErrorCode>()
        private set

    var createResult = MutableLiveData<ErrorCode>()
        private set

    var collectResult = MutableLiveData<ErrorCode>()
        private set

    var removeResult = MutableLiveData<ErrorCode>()
        private set

    private var lastTitle: String? = null
    /**
     * Paired with lastTitle and kept across createPlaylist calls, so a retried title sends the
     * same id.
     */
    private var requestId = UUID.randomUUID().toString()
    /**
     * Events are logged only while this is set.
     */
    var logger: DataLogger? = null

    fun addTracksToPlaylist(tracks: List<Track>, id: String, sceneState: SceneState) {
        loadingState.setValue(true)
        playlistRepository
            .addTracksToPlaylist(id, tracks)
            .addObserver(object : OrderedErrorHandler<Playlist>() {
                // The handler receives success as well as failure through onError, which is why
                // the status below compares error with ErrorCode.success().
                override fun onError(t: Playlist?, error: ErrorCode) {
                    addResult.setValue(error)
                    loadingState.setValue(false)

                    // For a track scene the source is taken from its parent, and a missing parent
                    // leaves both id and type empty.
                    val fromGroupId = if (sceneState.groupType == GroupType.Track) {
                        sceneState.parent?.groupId ?: ""
                    } else {
                        sceneState.groupId
                    }

                    val fromGroupType = if (sceneState.groupType == GroupType.Track) {
                        sceneState.parent?.groupType?.label ?: ""
                    } else {
                        sceneState.groupType.label
                    }

                    // One AddToPlaylistEvent is logged per track, so three tracks give three
                    // events with the same status.
                    tracks.forEach {
                        val event = AddToPlaylistEvent().apply {
                            group_id = it.getTrackId()
                            group_type = GroupType.Track.label
                            from_group_id = fromGroupId
                            from_group_type = fromGroupType
                            to_group_id = id
                            to_group_type = GroupType.Playlist.label
                            status = if (error == ErrorCode.success()) "success" else "failed"
                        }

                        // add audio event data
                        it.getAudioEventData()?.let {
                            event.apply {
                                from_group_id = it.from_group_id
                                from_group_type = it.from_group_type
                                from_page = it.from_page
                                scene_name = it.scene_name
                                position = it.position
                                request_id = it.requestId
                            }
                        }
                        logger?.logEvent(event)
                    }
                }
            })
    }

    fun collectTracks(tracks: List<Track>) {
        trackRepository.collectTracks(tracks.map { it.getTrackId() })
            .doOnSubscribe { loadingState.setOrPost(true) }
            .doFinally { loadingState.setOrPost(false) }
            .subscribe({ collectedTracks ->
                removeResult.setOrPost(ErrorCode.success())
                // Each id the repository returns is looked up again, marked collected, has its
                // collected count raised by one and is saved.
                collectedTracks.forEach {
                    trackRepository.getTrackLiveData(it.toString())
                        .onResult {
                            setCollected(true)
                            setCountCollected(getCountCollected() + 1)
                            trackRepository.saveTrack(this)
                        }
                }
            }, {
                // Any failure is converted to an ErrorCode on the same LiveData used for success.
                removeResult.setOrPost(ErrorCode.fromThrowable(it))
            })
    }

    fun createPlaylist(tracks: List<Track>, title: String, isPrivate: Boolean, sceneState: SceneState) {
        loadingState.setValue(true)

        // a repeated title keeps the previous request id
        val requestId = if (title == lastTitle) {
            this.requestId
        } else {
            UUID.randomUUID().toString()
        }
        lastTitle = title
        this.requestId = requestId

        playlistRepository
            .createPlaylist(title, isPrivate, requestId)
            .addObserver(object : OrderedErrorHandler<Playlist>() {
                override fun onError(t: Playlist?, error: ErrorCode) {
                    // Tracks are added only when creation succeeded with a playlist and there is
                    // something to add; this starts before createResult is published below.
                    if (error == ErrorCode.success() && t != null && tracks.isNotEmpty()) {
                        addTracksToPlaylist(tracks, t.id, sceneState)
                    }
                    val event = CreatePlaylistEvent().apply {
                        group_id = t?.id ?: ""
                        playlist_type = if (isPrivate) "privacy" else "public"
                        status = if (error == ErrorCode.success()) "success" else "failed"
                    }
                    logger?.logEvent(event)

                    createResult.setValue(error)
                    loadingState.setValue(false)
                }
            })
    }

    fun reset() {
        loadingState = MutableLiveData()
        addResult = MutableLiveData()
        createResult = MutableLiveData()
        collectResult = MutableLiveData()
        removeResult = MutableLiveData()
        // With lastTitle cleared, the next createPlaylist always gets a fresh request id, whatever
        // its title.
        lastTitle = null
        requestId = UUID.randomUUID().toString()
    }
}
