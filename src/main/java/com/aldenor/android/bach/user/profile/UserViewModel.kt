/*
 * Holds a user's profile and playlist load state as LiveData: the user, a loading flag and the
 * last ErrorCode. initUser must run first, because userLiveData is lateinit and the info callback
 * writes to it. loadUserInfo fetches the user and, on success, chains into loadPlaylists.
 * loadPlaylists reads local playlists for the signed-in account, or else requests a remote page by
 * cursor.
 */
package com.aldenor.android.bach.user.profile

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.repository.PlaylistRepository
import com.aldenor.android.bach.common.repository.UserRepository
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler

class UserViewModel : ViewModel() {

    // 用户
    lateinit var userLiveData: MutableLiveData<User>
    private val userRepository: UserRepository = UserRepository()
    private val playlistRepository = PlaylistRepository()
    val loadingLiveData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<ErrorCode>()
    /**
     * This id, not the uid given to loadUserInfo, is the one whose playlists loadPlaylists
     * fetches.
     */
    private var loginUid: String = "0"
    private var cursor = "0"

    fun initUser(loginUid: String) {
        userLiveData = userRepository.loadUserLiveData(loginUid)
        this.loginUid = loginUid
    }

    fun loadUserInfo(uid: String) {
        // loadPlaylists(true) then overwrites this with "", so the first page request sends an
        // empty cursor.
        cursor = "0"
        userRepository.requestUserInfo(uid)
                .addObserver(object : OrderedErrorHandler<User>() {
                    // This callback receives both outcomes, and errorLiveData is set either way.
                    // On success, loading is not cleared here, because loadPlaylists clears it
                    // when its own callback runs.
                    override fun onError(user: User?, message: ErrorCode) {
                        errorLiveData.value = message
                        // info
                        if (message == ErrorCode.success()) {
                            userLiveData.value = user
                            loadPlaylists(true)
                        } else {
                            loadingLiveData.value = false
                        }
                    }
                })
    }

    fun loadPlaylists(isManual: Boolean) {
        cursor = if (isManual) "" else cursor
        // The signed-in account's playlists come from getAllPlaylists with no cursor. The list
        // passed to the callback is not read here.
        if (loginUid == AccountManager.getUserId()) {
            playlistRepository.getAllPlaylists(loginUid).addObserver(object : OrderedErrorHandler<List<PlaylistEntity>>() {
                override fun onError(playlists: List<PlaylistEntity>?, message: ErrorCode) {
                    loadingLiveData.value = false
                    errorLiveData.value = message
                }
            })
        } else {
            userRepository.requestUserPlaylists(loginUid, cursor)
                    .addObserver(object : OrderedErrorHandler<String>() {
                        override fun onError(nextCursor: String?, message: ErrorCode) {
                            loadingLiveData.value = false
                            errorLiveData.value = message
                            // playlists
                            if (message == ErrorCode.success() && nextCursor != null) {
                                cursor = nextCursor
                            }
                        }
                    })
        }
    }
}
