/*
 * Backs the playlist edit screen. loadPlaylist binds the playlist LiveData for an id, and
 * savePlaylist sends the new name, description and visibility, first starting a cover upload if
 * pendingImageUrl is set. Failures are posted to error (cover) or saveError (details), and loading
 * clears on failure.
 */
package com.aldenor.android.bach.collection.playlist

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.MutableLiveData

import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.repository.PlaylistRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler

class PlaylistEditViewModel : ViewModel() {
    private val repository = PlaylistRepository()
    private var fallbackId = "0"
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<ErrorCode>()
    val saveError = MutableLiveData<ErrorCode>()
    /**
     * Lateinit: reading it, or calling getTrackCount or getIsPublic, before loadPlaylist throws.
     */
    lateinit var playlist: LiveData<PlaylistEntity>
    var playlistId: String = ""
        private set
    var pendingImageUrl = ""
    fun loadPlaylist(id: String) {
        playlist = repository.getPlaylistLiveData(id)
        playlistId = id
    }

    /**
     * Gives 0 while the LiveData holds no value yet.
     */
    fun getTrackCount(): Int {
        return playlist.value?.trackCount ?: 0
    }

    /**
     * Gives false while the LiveData holds no value yet.
     */
    fun getIsPublic(): Boolean {
        return playlist.value?.isPublic ?: false
    }

    /**
     * An empty url starts nothing; only failures are handled here.
     */
    private fun updatePendingImage(url: String) {
        if (url != "") {
            loading.value = true
            repository.uploadPlaylistCover2(playlistId, url).addObserver(object:OrderedErrorHandler<PlaylistEntity>(){


                override fun onError(entity: PlaylistEntity?, message: ErrorCode) {
                    loading.value = false
                    error.value = message
                }
            })
        }
    }

    fun savePlaylist(name: String, desc: String, isPublic: Boolean) {
        loading.value = true
        // A whitespace-only name such as "  " trims to empty, so neither the upload nor the update
        // is started.
        if (name.trim().isNotEmpty()) {
            // The cover upload and the details update are both started without waiting on each
            // other.
            if (pendingImageUrl != "") {
                updatePendingImage(pendingImageUrl)
            }

            repository.updatePlaylist(playlistId, name, desc, isPublic).addObserver(object:OrderedErrorHandler<PlaylistEntity>(){
                override fun onError(entity: PlaylistEntity?, message: ErrorCode) {
                    loading.value = false
                    saveError.value = message
                }
            })
        }

    }


}
