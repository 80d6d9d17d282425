/*
 * Supplies the recently played track list as LiveData: loadRecentTracks starts observing up to 200
 * locally stored tracks and then calls fetchTracks when the stored user count differs from what
 * was loaded. Errors from that fetch are written into the current ListResource along with any
 * partial items. The repository LiveData is observed forever, so a single remover lambda keeps
 * track of the current observer, and onCleared detaches it.
 */
package com.aldenor.android.bach.mymusic

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.MyMusicRepository
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.ListResource
import com.aldenor.android.common.arch.OrderedErrorHandler

class RecentViewModel() : ViewModel() {
    private val repository = MyMusicRepository()

    val tracks = MutableLiveData<ListResource<Track>>()
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<ErrorCode>()

    private var removeRecentObserver: (() -> Unit)? = null

    fun loadRecentTracks() {
        val recentTracks = repository.loadTracks(200)
        observeRecent(recentTracks, Observer { list ->
            if (list != null) {
                // Only the first non-null list is stored; once tracks holds a resource, later
                // emissions from the repository do not replace it.
                tracks.value = tracks.value ?: ListResource(list)
            }
        })

        val userId = AccountManager.getUserId()
        val recentCount = repository.getUserData(userId).value?.countRecentlyPlayed ?: 0
        // Elvis binds tighter than !=, so an unset LiveData counts as 0. For example, a user count
        // of 5 against no loaded value gives 5 != 0, which triggers a fetch.
        if (recentCount != recentTracks.value?.size ?: 0) {
            fetchTracks()
        }
    }

    fun fetchTracks() {
        val userId = AccountManager.getUserId()
        repository.getRecentlyPlayed(userId).addObserver(object : OrderedErrorHandler<List<Track>>() {
            override fun onError(items: List<Track>?, errorCode: ErrorCode) {
                // When tracks is still unset the error is dropped. Reassigning the same object
                // notifies observers of the changed error code and data.
                tracks.value?.let {
                    it.errorCode = errorCode
                    if (items != null) {
                        it.data = items
                    }
                    tracks.value = it
                }
            }
        })
    }

    private fun <T> observeRecent(data: LiveData<T>, observer: Observer<T>) {
        // The previous observer is removed before a new one is added, so repeated loads leave
        // exactly one observer attached.
        removeRecentObserver?.invoke()
        data.observeForever(observer)
        removeRecentObserver = { data.removeObserver(observer) }
    }

    override fun onCleared() {
        removeRecentObserver?.invoke()
        removeRecentObserver = null
        super.onCleared()
    }
}
