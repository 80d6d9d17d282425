/*
 * Holds one user's collected tracks, albums, artists and playlists for the my-music tabs, each in
 * its own ListResource LiveData. loadCollections must run first: it binds the uid, gives every
 * result a fresh ListResource and subscribes forever to the repository's lists, recording how to
 * unsubscribe. The load methods fetch filtered lists for the stored uid and pass errors to the
 * same update helpers, which keep the last good data and record the given error code. addTrack and
 * removeTrack edit the track list in place and reassign it so observers refresh.
 */
package com.aldenor.android.bach.mymusic

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel

import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.repository.MyMusicRepository
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.common.repository.UserRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.ListResource
import com.aldenor.android.common.arch.OrderedErrorHandler

class CollectViewModel : ViewModel() {

    /**
     * Assigned only by loadCollections; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var collectionLiveData: MutableLiveData<User>

    private val favoriteRepository = UserRepository()

    private val collectRepository = MyMusicRepository()

    private val trackRepository = TrackRepository()

    /**
     * Each entry unregisters one observer added through observeForever; observeForever fills the
     * list and removeObservers drains it.
     */
    private val observerRemovals = ArrayList<() -> Unit>()

    /**
     * Stored by loadCollections and reused by the load methods; until then they query with "0".
     */
    private var uid = "0"

    /**
     * Each result starts null, so the update helpers ignore incoming data until loadCollections
     * installs an empty ListResource.
     */
    private val albumResult = MutableLiveData<ListResource<Album>>()
    /**
     * songResult carries playlist entities and playlistResult carries artist entities, matching
     * the update helpers wired to them below.
     */
    private val songResult = MutableLiveData<ListResource<PlaylistEntity>>()
    private val trackResult = MutableLiveData<ListResource<Track>>()
    private val playlistResult = MutableLiveData<ListResource<ArtistEntity>>()

    fun getAlbumResult(): MutableLiveData<ListResource<Album>> {
        return albumResult
    }

    fun getSongResult(): MutableLiveData<ListResource<PlaylistEntity>> {
        return songResult
    }

    fun getTrackResult(): MutableLiveData<ListResource<Track>> {
        return trackResult
    }

    fun getPlaylistResult(): MutableLiveData<ListResource<ArtistEntity>> {
        return playlistResult
    }

    fun loadCollections(uid: String) {
        this.uid = uid
        // Unregister the previous user's observers first, or their lists would keep overwriting
        // the results for the new uid.
        removeObservers()
        collectionLiveData = favoriteRepository.loadUserLiveData(uid)

        // Non-null resources must exist before subscribing, because observeForever can deliver a
        // value at once and each update helper does nothing while its result is null.
        albumResult.value = ListResource()
        songResult.value = ListResource()
        trackResult.value = ListResource()
        playlistResult.value = ListResource()

        observeForever(collectRepository.getTracks(uid), object : Observer<ArrayList<Track>> {
            override fun onChanged(items: ArrayList<Track>?) = updateTracks(items)
        })
        observeForever(collectRepository.getAlbums(uid), object : Observer<ArrayList<Album>> {
            override fun onChanged(items: ArrayList<Album>?) = updateAlbums(items)
        })
        // Artists feed updatePlaylists and playlists feed updateSongs, so they land in
        // playlistResult and songResult respectively.
        observeForever(collectRepository.getArtists(uid), object : Observer<ArrayList<ArtistEntity>> {
            override fun onChanged(items: ArrayList<ArtistEntity>?) = updatePlaylists(items)
        })
        observeForever(collectRepository.getPlaylists(uid), object : Observer<ArrayList<PlaylistEntity>> {
            override fun onChanged(items: ArrayList<PlaylistEntity>?) = updateSongs(items)
        })
    }

    /**
     * Unlike observe, observeForever has no lifecycle owner, so the observer stays registered
     * until the stored removal lambda runs.
     */
    private fun <T> observeForever(liveData: LiveData<T>, observer: Observer<T>) {
        liveData.observeForever(observer)
        observerRemovals.add { liveData.removeObserver(observer) }
    }

    private fun removeObservers() {
        observerRemovals.forEach { it() }
        observerRemovals.clear()
    }

    /**
     * Releases the forever observers when the ViewModel is destroyed; otherwise the repositories'
     * LiveData would keep holding observers that reference this ViewModel.
     */
    override fun onCleared() {
        removeObservers()
        super.onCleared()
    }

    fun loadTracks(filterHidden: Boolean) {
        // Only onError is overridden, and it forwards both the items and the code; updateTracks
        // stores the items only when the code equals success, so a failure keeps the list already
        // shown.
        collectRepository.fetchTracks(uid, filterHidden).addObserver(
            object : OrderedErrorHandler<List<Track>>() {
                override fun onError(items: List<Track>?, message: ErrorCode) =
                    updateTracks(items, message)
            }
        )
    }

    /**
     * Same flow as loadTracks, but for artists, which end up in playlistResult.
     */
    fun loadPlaylists(filterHidden: Boolean) {
        collectRepository.fetchArtists(uid, filterHidden).addObserver(
            object : OrderedErrorHandler<List<ArtistEntity>>() {
                override fun onError(items: List<ArtistEntity>?, message: ErrorCode) =
                    updatePlaylists(items, message)
            }
        )
    }

    fun loadAlbums(filterHidden: Boolean) {
        collectRepository.fetchAlbums(uid, filterHidden).addObserver(object : OrderedErrorHandler<List<Album>>() {
            override fun onError(items: List<Album>?, message: ErrorCode) =
                updateAlbums(items, message)
        })
    }

    /**
     * Same flow for playlists, which end up in songResult.
     */
    fun loadSongs(filterHidden: Boolean) {
        collectRepository.fetchPlaylists(uid, filterHidden)
            .addObserver(object : OrderedErrorHandler<List<PlaylistEntity>>() {
                override fun onError(items: List<PlaylistEntity>?, message: ErrorCode) =
                    updateSongs(items, message)
            })
    }

    /** A track collected from the menu joins the top of the songs tab. */
    fun addTrack(track: Track) {
        trackResult.value?.let {
            // Prepends only when no track with the same id is present, e.g. [B, C] plus A gives
            // [A, B, C] while adding B leaves it unchanged; the value is reassigned either way so
            // observers are notified.
            if (it.data?.any { t -> t.getTrackId() == track.getTrackId() } != true) it.data = listOf(track) + (it.data ?: listOf())
            trackResult.value = it
        }
    }

    fun removeTrack(trackInfo: Track) {
        // Both callbacks of the uncollect request are empty, so the local list below is edited at
        // once regardless of its outcome.
        trackRepository.unCollectTracks(listOf(trackInfo.getTrackId())).subscribe({}, {})
        // update
        trackResult.value?.let {
            // Keeps every track whose id differs, e.g. removing B from [A, B, C] leaves [A, C];
            // updateTracks then also sets the error code to success and assigns the value again.
            val list = ArrayList<Track>()
            it.data?.forEach { track ->
                if (track.getTrackId() != trackInfo.getTrackId()) {
                    list.add(track)
                }
            }
            it.data = list
            trackResult.value = it
            updateTracks(list)
        }
    }

    /**
     * All four update helpers follow this rule: whenever the result is non-null, data is replaced
     * only by a non-null list with a success code, the error code is always overwritten, and
     * assigning value requires the main thread.
     */
    private fun updateSongs(list: List<PlaylistEntity>?, errorCode: ErrorCode = ErrorCode.success()) {
        songResult.value?.let {
            if (list != null && errorCode == ErrorCode.success()) {
                it.data = list
            }
            it.errorCode = errorCode
            songResult.value = it
        }
    }

    private fun updateAlbums(list: List<Album>?, errorCode: ErrorCode = ErrorCode.success()) {
        albumResult.value?.let {
            if (list != null && errorCode == ErrorCode.success()) {
                it.data = list
            }
            it.errorCode = errorCode
            albumResult.value = it
        }
    }

    private fun updateTracks(list: List<Track>?, errorCode: ErrorCode = ErrorCode.success()) {
        trackResult.value?.let {
            if (list != null && errorCode == ErrorCode.success()) {
                it.data = list
            }
            it.errorCode = errorCode
            trackResult.value = it
        }
    }

    private fun updatePlaylists(list: List<ArtistEntity>?, errorCode: ErrorCode = ErrorCode.success()) {
        playlistResult.value?.let {
            if (list != null && errorCode == ErrorCode.success()) {
                it.data = list
            }
            it.errorCode = errorCode
            playlistResult.value = it
        }
    }
}
