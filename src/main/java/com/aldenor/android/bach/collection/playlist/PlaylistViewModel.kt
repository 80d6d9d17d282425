/*
 * Holds one playlist screen's state as LiveData and forwards user actions to PlaylistRepository.
 * loadPlaylist must run first: it sets the lateinit playlist source and the id that refresh,
 * addTracks and removeTracks use. refresh pages with a string cursor that starts at "0", and its
 * error handler stores the next cursor and whether more can be loaded. Collecting and uncollecting
 * set the cached entity's flag before the request is sent. A failed collect is reported through
 * errorType, while uncollect results are discarded.
 */
package com.aldenor.android.bach.collection.playlist

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.PlaylistRepository
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.arch.ValueResource
import com.aldenor.android.common.extensions.update
import io.reactivex.functions.Consumer

class PlaylistViewModel : ViewModel() {

    private val repository = PlaylistRepository()
    /**
     * "0" requests the first page, and refresh resets to it on a forced reload.
     */
    private var cursor: String = "0"
    /**
     * Reading this before loadPlaylist throws UninitializedPropertyAccessException.
     */
    lateinit var playlist: LiveData<PlaylistEntity>
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<ErrorCode>()
    /**
     * Pairs the error code with the tracks the request was made for.
     */
    val addTracksResult = MutableLiveData<Pair<ErrorCode, List<Track>>>()
    val hasMore = MutableLiveData<Boolean>()
    var currentPlaylistId: String = ""
        private set
    val errorType = MutableLiveData<ErrorType>()

    enum class ErrorType {
        COLLECT_FAILED
    }

    fun loadPlaylist(playlistId: String) {
        playlist = repository.getPlaylistLiveData(playlistId)
        currentPlaylistId = playlistId
    }

    fun isPlaylistDirty(): Boolean {
        // Counts as needing a reload when no value is loaded, ownerId is "0", the share URL is
        // empty or trackCount differs from the loaded tracks. For example, trackCount 20 with 15
        // tracks loaded is dirty.
        val entity = playlist.value ?: return true
        return entity.ownerId == "0" ||
                entity.shareUrl.length == 0 ||
                entity.trackCount != entity.tracks.size
    }

    fun isOwner(): Boolean {
        return playlist.value?.ownerId == AccountManager.getUserId()
    }

    fun collectPlaylist(playlistId: String) {
        // The cached entity is marked collected before the request, so observers see the change at
        // once. A failure only posts COLLECT_FAILED, and the flag stays as set.
        repository.getPlaylistLiveData(playlistId).update { it.collected = true }
        repository.collectPlaylist(playlistId).subscribe(LongNoOpConsumer, object : Consumer<Throwable> {
            override fun accept(t: Throwable?) {
                // postValue rather than a value assignment, so this works from any thread.
                errorType.postValue(ErrorType.COLLECT_FAILED)
            }
        })
    }

    fun uncollectPlaylist(playlistId: String) {
        repository.getPlaylistLiveData(playlistId).update { it.collected = false }
        // Both the result and any error are discarded.
        repository.unCollectPlaylist(playlistId).subscribe(ListNoOpConsumer, ThrowableNoOpConsumer)
    }

    fun refresh(forceReload: Boolean) {
        // A forced reload restarts from "0"; otherwise paging continues from the stored cursor.
        cursor = if (forceReload) "0" else cursor
        loading.value = true
        repository.getPlaylistPage(currentPlaylistId, cursor, forceReload).addObserver(object : OrderedErrorHandler<ValueResource<PlaylistEntity?>>() {
            override fun onError(request: ValueResource<PlaylistEntity?>?, code: ErrorCode) {
                error.value = code
                loading.value = false
                request?.apply {
                    // Inside apply, the plain cursor is the resource's own, which becomes the next
                    // start point, and its loaded flag is published as hasMore.
                    this@PlaylistViewModel.cursor = cursor
                    hasMore.value = loaded
                }
            }
        })
    }

    fun addTracks(tracks: List<Track>) {
        // The request comes from repository.deleteTracks for the current playlist. The handler
        // clears loading and publishes the code both alone and paired with the tracks.
        val request: Request<PlaylistEntity> = repository.deleteTracks(currentPlaylistId, tracks)
        loading.value = true
        request.addObserver(object : OrderedErrorHandler<PlaylistEntity>() {
            override fun onError(request: PlaylistEntity?, code: ErrorCode) {
                loading.value = false
                error.value = code
                addTracksResult.value = Pair(code, tracks)
            }
        })
    }

    fun removeTracks(tracks: List<Track>) {
        repository.removeTracks(currentPlaylistId, tracks)
    }

    fun reportPlaylist(id: String, reportContent: String) {
        repository.reportPlaylist(id, reportContent)
        // The success toast is shown right after the call is issued, without waiting for any
        // result.
        ToastUtil.showMessageRes(R.string.playlist_detail_report_result_success)
    }

    /**
     * The same do-nothing pattern is used by all three consumers: accept forwards to a private
     * method with an empty body.
     */
    private object ListNoOpConsumer : Consumer<List<Long>> {
        private fun ignoreList(@Suppress("UNUSED_PARAMETER") value: List<Long>?) {
            // do nothing
        }

        override fun accept(value: List<Long>?) = ignoreList(value)
    }

    private object LongNoOpConsumer : Consumer<Long> {
        private fun ignoreLong(@Suppress("UNUSED_PARAMETER") value: Long?) {
            // do nothing
        }

        override fun accept(value: Long?) = ignoreLong(value)
    }

    private object ThrowableNoOpConsumer : Consumer<Throwable> {
        private fun ignoreError(@Suppress("UNUSED_PARAMETER") value: Throwable?) {
            // do nothing
        }

        override fun accept(value: Throwable?) = ignoreError(value)
    }
}
