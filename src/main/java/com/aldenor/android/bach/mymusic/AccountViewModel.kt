/*
 * Account screen state. login records the user id, takes the user LiveData from the repository and
 * loads the track count. The other loaders start repository requests and publish what comes back
 * into LiveData fields for the UI. Each request is observed through an OrderedErrorHandler whose
 * onError receives both the result, which may be null, and an ErrorCode, so it serves as the
 * completion callback. user is lateinit, so login must run before removeTracks or any read of
 * user, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.aldenor.android.bach.mymusic

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.repository.MyMusicRepository
import com.aldenor.android.bach.common.repository.NotificationRepository
import com.aldenor.android.bach.common.repository.PlaylistRepository
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler

class AccountViewModel : ViewModel() {
    private val userRepository = MyMusicRepository()
    private val collectionRepository = PlaylistRepository()
    private val syncRepository = NotificationRepository()
    private val trackRepository = TrackRepository()

    lateinit var user: MutableLiveData<User>
    val loadingLiveData = MutableLiveData<Boolean>()
    val tracksErrorLiveData = MutableLiveData<ErrorCode>()
    val removeErrorLiveData = MutableLiveData<ErrorCode>()
    val syncResultLiveData = MutableLiveData<Boolean>()
    /**
     * Used by loadTracks; it stays "0" until login is called.
     */
    private var currentUid = "0"
    val countLiveData = MutableLiveData<Int>()

    fun login(loginUid: String) {
        currentUid = loginUid
        user = userRepository!!.getUserData(loginUid)
        loadCount()
    }

    fun loadCount() {
        // A null count is published as 0, whatever the error code.
        trackRepository.getTotalTrackCount().addObserver(object: OrderedErrorHandler<Int>() {
            override fun onError(count: Int?, errorCode: ErrorCode) {
                countLiveData.value = count ?: 0
            }
        })
    }

    fun loadTracks() {
        // Only the error code is published; the returned playlist list is not kept here.
        collectionRepository!!.getAllPlaylists(currentUid).addObserver(object : OrderedErrorHandler<List<PlaylistEntity>>() {
            override fun onError(tracks: List<PlaylistEntity>?, errorCode: ErrorCode) {
                tracksErrorLiveData.value = errorCode
            }
        })
    }

    fun removeTracks(uid: String, ids: List<String>) {
        val request = collectionRepository!!.deletePlaylists(uid, ids)
        // Loading is switched on before the observer is attached and off again in the callback,
        // whether the request succeeded or failed.
        loadingLiveData.value = true
        request.addObserver(object : OrderedErrorHandler<List<String>>() {
            override fun onError(result: List<String>?, errorCode: ErrorCode) {
                loadingLiveData.value = false
                // The cached user is trimmed only on success. On failure it keeps every playlist,
                // and the error code alone reaches the UI.
                if (errorCode == ErrorCode.success()) {
                    val currentUser = user!!.value
                    if (currentUser != null) {
                        // Builds a new list without the deleted ids. For example, playlists a, b,
                        // c with ids [b] leave a, c.
                        val newList = ArrayList<PlaylistEntity>()
                        for (fi in currentUser!!.playlists) {
                            if (!ids.contains(fi.id)) {
                                newList.add(fi)
                            }
                        }

                        currentUser!!.playlists = newList
                        // The same user object is set again so that observers of user are notified
                        // of the trimmed list.
                        user!!.value = currentUser
                    }
                }
                // Set on success as well, so observers compare against ErrorCode.success() to tell
                // the outcomes apart.
                removeErrorLiveData.value = errorCode
            }
        })
    }

    fun loadSyncStatus() {
        syncRepository!!.fetchUnread().addObserver(object : OrderedErrorHandler<Boolean>() {
            override fun onError(t: Boolean?, errorCode: ErrorCode) {
                // The value may be null when the request returns no result.
                syncResultLiveData.value = t
            }
        })
    }
}
