package com.aldenor.android.bach.artist

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.j
import com.aldenor.android.bach.common.db.Artist
import com.aldenor.android.bach.common.repository.ArtistRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.ResultCallback
import com.aldenor.android.common.extensions.update
import io.reactivex.functions.Consumer

/**
 * Paging cursors differ by list: tracks keep theirs on the loaded Artist and albums keep theirs in
 * albumCursor, so album paging works even when no artist is loaded.
 */
class ArtistViewModel : ViewModel() {
    private val repository = ArtistRepository()

    var artistData = j<Artist>()
        private set
    val loading = j<Boolean>()
    val errorCode = j<ErrorCode>()
    val hasMoreAlbums = j<Boolean>()
    val hasMoreTracks = j<Boolean>()
    val errorType = j<ErrorType>()
    private var artistId = ""
    private var albumCursor = ""

    fun loadArtist(artistId: String) {
        this.artistId = artistId
        if (this.artistId != "") {
            // This replaces the artistData object, so observers registered on the earlier one stay
            // there; callers must call loadArtist before registering on artistData.
            artistData = repository.getArtist(artistId)
        }
    }

    fun fetchArtist() {
        loading.a(true)
        repository.fetchArtist(artistId)
                .execute(object : ResultCallback<Artist>() {
                    override fun onResult(result: Artist?, errorCode: ErrorCode) {
                        this@ArtistViewModel.errorCode.a(errorCode)
                        loading.a(false)
                    }
                })
    }

    fun loadTracks(isNewLoad: Boolean) {
        loading.a(true)
        if (isNewLoad) {
            // A new load restarts from an empty cursor. With no artist loaded, the cursor passed
            // below also falls back to empty.
            artistData.a()?.trackCursor = ""
        }
        repository.loadHotTracks(artistId, artistData.a()?.trackCursor ?: "")
                .execute(object : ResultCallback<Pair<String, Boolean>>() {
                    override fun onResult(result: Pair<String, Boolean>?, errorCode: ErrorCode) {
                        // A null result leaves the cursor and hasMoreTracks unchanged, but
                        // errorCode and loading are still sent, so every request ends with loading
                        // false.
                        if (result != null) {
                            artistData.a()?.trackCursor = result.first
                            hasMoreTracks.a(result.second)
                        }
                        this@ArtistViewModel.errorCode.a(errorCode)
                        loading.a(false)
                    }
                })
    }

    fun loadAlbums(isNewLoad: Boolean) {
        loading.a(true)
        if (isNewLoad) {
            albumCursor = ""
        }
        repository.loadAlbums(artistId, albumCursor)
                .execute(object : ResultCallback<Pair<String, Boolean>>() {
                    override fun onResult(result: Pair<String, Boolean>?, errorCode: ErrorCode) {
                        if (result != null) {
                            albumCursor = result.first
                            hasMoreAlbums.a(result.second)
                        }
                        this@ArtistViewModel.errorCode.a(errorCode)
                        loading.a(false)
                    }
                })
    }

    fun addToFavorite() {
        if (artistData.a() != null) {
            // The stored artist is marked collected before the request, so the flag stays set if
            // collectArtist fails; failure only sends COLLECT_FAILED.
            update(repository.getArtist(artistData.a()?.id ?: "")) { isCollected = true }
            repository.collectArtist(artistData.a()?.id ?: "")
                    .subscribe(FavoriteIdsConsumer, Consumer<Throwable> { errorType.a(ErrorType.COLLECT_FAILED) })
        }
    }

    fun removeFromFavorite() {
        artistData.a()?.let { artist ->
            update(repository.getArtist(artist.id)) { isCollected = false }
            // Failures here go to ThrowableIgnorer, so no error type is sent.
            repository.uncollectArtist(artist.id)
                    .subscribe(FavoriteIdsConsumer, ThrowableIgnorer)
        }
    }

    // True when no artist is loaded or its id is empty.
    fun isArtistEmpty(): Boolean {
        if (artistData.a() != null) {
            if (!artistData.a()?.id.isNullOrEmpty()) {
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
    private object FavoriteIdsConsumer : Consumer<List<Long>> {
        override fun accept(ids: List<Long>) {
        }
    }

    enum class ErrorType {
        COLLECT_FAILED
    }
}
