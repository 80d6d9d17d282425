/*
 * Holds the state of one album for a screen. loadAlbum swaps in the repository's LiveData for that
 * id. The collect methods flip the album's collected flag and the favorite value at once, then
 * call the repository; on failure they roll both back and post COLLECT_FAILED to errorType.
 * refreshAlbum asks the repository for fresh detail and reports through loading and error.
 * Observers of album must subscribe after loadAlbum, because loadAlbum replaces the object instead
 * of setting a value.
 */
package com.aldenor.android.bach.collection.album

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.repository.AlbumRepository
import com.aldenor.android.bach.common.repository.postUpdate
import com.aldenor.android.bach.common.repository.setOrPost
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.extensions.update
import io.reactivex.functions.Consumer

class AlbumViewModel : ViewModel() {

    enum class ErrorType {
        COLLECT_FAILED
    }

    private val repository = AlbumRepository()

    var album = MutableLiveData<Album>()
        private set
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<ErrorCode>()
    val favorite = MutableLiveData<Boolean>()
    val errorType = MutableLiveData<ErrorType>()

    /**
     * Set by loadAlbum and used by refreshAlbum, so loadAlbum must run first or the fetch uses the
     * empty id.
     */
    private var albumId = ""

    fun loadAlbum(albumId: String) {
        this.albumId = albumId
        // Replaces the LiveData itself, so observers registered on the old instance get no
        // updates.
        album = repository.loadAlbumLiveData(albumId)
    }

    /**
     * True when the album, its tracks or its artists are missing, or when either list is empty;
     * false only when both lists have entries.
     */
    fun isAlbumEmpty(): Boolean {
        val tracks = album.value?.tracks ?: return true
        if (!tracks.isEmpty()) {
            val artists = album.value?.artists ?: return true
            return artists.isEmpty()
        }
        return true
    }

    fun refreshAlbum(forceRefresh: Boolean) {
        val liveData = repository.fetchAlbumDetail(albumId)
        loading.value = true
        // Only failures are handled here: onError hides loading and publishes the error code.
        liveData.addObserver(object : OrderedErrorHandler<Album>() {
            override fun onError(album: Album?, message: ErrorCode) {
                loading.value = false
                error.value = message
            }
        })
    }

    fun addAlbumToFavorite() {
        if (album.value == null) return
        // The local flag is set before the request; a failure clears it again and sends errorType.
        this.album.update {
            it.collected = true
        }
        favorite.value = true
        // Success needs no work because the flag is already set; only the failure path reverts it.
        repository.collectAlbum(this.album.value!!.albumId).subscribe(Consumer<Any> { },
            object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    album.postUpdate { collected = false }
                    favorite.setOrPost(false)
                    errorType.setOrPost(ErrorType.COLLECT_FAILED)
                }
            })
    }

    fun removeAlbumFromFavorite() {
        if (album.value == null) return
        this.album.update {
            it.collected = false
        }
        favorite.value = false
        // The local flag is cleared before the request; a failure sets it again and sends errorType.
        repository.uncollectAlbums((this.album.value ?: Album()).albumId)
            .subscribe(Consumer<Any> { }, Consumer<Throwable> {
                album.postUpdate { collected = true }
                favorite.setOrPost(true)
                errorType.setOrPost(ErrorType.COLLECT_FAILED)
            })
    }
}
