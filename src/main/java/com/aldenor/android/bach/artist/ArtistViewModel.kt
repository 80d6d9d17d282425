/*
 * Holds one artist's state for a screen: loadArtist binds artistData to the repository's stored
 * artist, and the load methods fetch detail, hot tracks or albums while publishing progress,
 * errors and more-pages flags in separate live data. Each load sets loading to true, and its
 * handler sets errorCode and then sets loading to false, so observers of loading see the end after
 * the error code. Track paging keeps its cursor on the artist entity, album paging in albumCursor.
 * Collect and uncollect flip the stored collected flag at once and undo it if the request fails.
 */
package com.aldenor.android.bach.artist

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.MutableLiveData
import com.aldenor.android.bach.common.db.ArtistEntity as Artist
import com.aldenor.android.bach.common.repository.ArtistRepository
import com.aldenor.android.bach.common.repository.postUpdate
import com.aldenor.android.bach.common.repository.setOrPost
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.extensions.update
import io.reactivex.functions.Consumer

class ArtistViewModel : ViewModel() {
    private val repository = ArtistRepository()

    /**
     * Replaced by loadArtist, so observers attached before that call watch a live data that no
     * longer changes.
     */
    var artistData = MutableLiveData<Artist>()
        private set
    val loading = MutableLiveData<Boolean>()
    val errorCode = MutableLiveData<ErrorCode>()
    val hasMoreAlbums = MutableLiveData<Boolean>()
    val hasMoreTracks = MutableLiveData<Boolean>()
    val errorType = MutableLiveData<ErrorType>()
    private var artistId = ""
    private var albumCursor = ""

    fun loadArtist(artistId: String) {
        this.artistId = artistId
        // An empty id keeps the current live data and leaves artistId empty for later fetches.
        if (this.artistId != "") {
            artistData = repository.loadArtistLiveData(artistId)
        }
    }

    fun fetchArtist() {
        loading.value = true
        repository.fetchArtistDetail(artistId)
                .addObserver(object : OrderedErrorHandler<Artist>() {
                    override fun onError(result: Artist?, errorCode: ErrorCode) {
                        this@ArtistViewModel.errorCode.value = errorCode
                        loading.value = false
                    }
                })
    }

    fun loadTracks(isNewLoad: Boolean) {
        loading.value = true
        if (isNewLoad) {
            artistData.value?.trackCursor = ""
        }
        // If artistData holds no value, the fetch starts from an empty cursor and the returned
        // cursor is lost, so every call asks for the same page.
        repository.fetchArtistHotTracks(artistId, artistData.value?.trackCursor ?: "")
                .addObserver(object : OrderedErrorHandler<Pair<String, Boolean>>() {
                    override fun onError(result: Pair<String, Boolean>?, errorCode: ErrorCode) {
                        // Example: a first page returning ("c2", true) stores cursor c2 for the
                        // next call and tells observers more tracks exist; a null result leaves
                        // both cursor and flag unchanged.
                        if (result != null) {
                            artistData.value?.trackCursor = result.first
                            hasMoreTracks.value = result.second
                        }
                        this@ArtistViewModel.errorCode.value = errorCode
                        loading.value = false
                    }
                })
    }

    fun loadAlbums(isNewLoad: Boolean) {
        loading.value = true
        if (isNewLoad) {
            albumCursor = ""
        }
        repository.fetchArtistAlbums(artistId, albumCursor)
                .addObserver(object : OrderedErrorHandler<Pair<String, Boolean>>() {
                    override fun onError(result: Pair<String, Boolean>?, errorCode: ErrorCode) {
                        if (result != null) {
                            // Unlike the track cursor, this one is kept even when no artist is
                            // loaded.
                            albumCursor = result.first
                            hasMoreAlbums.value = result.second
                        }
                        this@ArtistViewModel.errorCode.value = errorCode
                        loading.value = false
                    }
                })
    }

    fun addToFavorite() {
        if (artistData.value != null) {
            // The stored artist is marked collected before the request; on failure it is marked
            // uncollected again and COLLECT_FAILED is sent.
            repository.loadArtistLiveData(artistData.value?.id ?: "").update { it.collected = true }
            // This second lookup is the live data that the failure handler later rolls back.
            val liveData = repository.loadArtistLiveData(artistData.value?.id ?: "")
            repository.collectArtist(artistData.value?.id ?: "")
                    .subscribe(FavoriteIdsConsumer, Consumer<Throwable> {
                        liveData.postUpdate { collected = false }
                        errorType.setOrPost(ErrorType.COLLECT_FAILED)
                    })
        }
    }

    fun removeFromFavorite() {
        // Does nothing when no artist is loaded.
        artistData.value?.let { artist ->
            repository.loadArtistLiveData(artist.id).update { it.collected = false }
            // On failure the stored artist is marked collected again and COLLECT_FAILED is sent.
            repository.uncollectArtist(artist.id)
                    .subscribe(FavoriteIdsConsumer, Consumer<Throwable> {
                        repository.loadArtistLiveData(artist.id).postUpdate { collected = true }
                        errorType.setOrPost(ErrorType.COLLECT_FAILED)
                    })
        }
    }

    // True when no artist is loaded or its id is empty.
    fun isArtistEmpty(): Boolean {
        if (artistData.value != null) {
            if (!artistData.value?.id.isNullOrEmpty()) {
                return false
            }
        }
        return true
    }

    private object ThrowableIgnorer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
        }
    }

    // The local collected state is updated before the request, so the result is not used.
    private object FavoriteIdsConsumer : Consumer<Any?> {
        override fun accept(ids: Any?) {
        }
    }

    /**
     * COLLECT_FAILED is the only value; AlbumPresenter turns it into a toast.
     */
    enum class ErrorType {
        COLLECT_FAILED
    }
}
