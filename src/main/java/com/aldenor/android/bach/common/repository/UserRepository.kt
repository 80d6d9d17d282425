/*
 * Loads a user's profile and pages of their playlists, writing both to local storage and to the
 * user's live data. requestUserInfo saves the fetched user through the user DAO and keeps the
 * playlists already held in live data. requestUserPlaylists saves each page of playlists and
 * merges it into the live user. Both return a Request whose idGenerator is the enqueue token and
 * which is filled in from the callback.
 */
package com.aldenor.android.bach.common.repository

import android.arch.lifecycle.MutableLiveData
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.user.net.UserApi
import com.aldenor.android.bach.user.net.UserInfoResponse
import com.aldenor.android.bach.user.net.UserPlaylistResponse
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.net.ResultCallback

class UserRepository : CommonDataManager() {
    private val userApi: UserApi = RetrofitFactory
        .createService(UserApi::class.java)

    /**
     * 请求用户信息
     * @param uid 用户ID
     */
    fun requestUserInfo(uid: String): Request<User> {
        val user = loadUserLiveData(uid)
        val result = Request<User>()
        val token = enqueue(
            userApi.getUserInfo(uid.toString()),
            UserInfoCallback(
                result,
                user
            )
        )
        result.idGenerator = token

        return result
    }

    /**
     * 请求用户下播放列表信息
     * @param uid 用户ID
     * @param cursor 本批次请求的偏移
     */
    fun requestUserPlaylists(uid: String, cursor: String): Request<String> {
        val call = userApi.getUserPlaylist(uid, cursor)
        val user = loadUserLiveData(uid)
        val result = Request<String>()
        val token = enqueue(call, object : ResultCallback<UserPlaylistResponse> {
            override fun onSuccess(id: RequestToken, data: UserPlaylistResponse) {
                val list = data.playlists
                val sublist = mutableListOf<PlaylistEntity>()
                list.forEach { playlist ->
                    val entity = PlaylistEntity()
                    entity.bindPlaylistInfo(playlist, playlist.shareUrl)
                    sublist.add(entity)
                }
                // Playlists are saved even when live data holds no user yet; only the in-memory
                // merge below needs a current value.
                savePlaylists(sublist)
                user.value?.apply {
                    // An empty cursor means the first page, so older playlists are replaced; any
                    // other cursor appends the page.
                    if (cursor == "") {
                        playlists.clear()
                    }
                    playlists.addAll(sublist)
                    user.setOrPost(this)
                }
                // Posts the next cursor from the response, which the caller passes back to fetch
                // the following page.
                result.postResultWithLogId(data.cursor, data.statusInfo.logId)
            }

            override fun onFailure(id: RequestToken, error: ErrorCode) {
                super.onFailure(id, error)
                // Failure posts back the cursor that was requested, so the same page can be asked
                // for again.
                result.postResult(cursor, error)
            }
        })
        result.idGenerator = token

        return result
    }

    /**
     * Handles the profile response for requestUserInfo, saving the new user and posting it to the
     * request.
     */
    class UserInfoCallback(private val request: Request<User>, private val userLiveData: MutableLiveData<User>) : ResultCallback<UserInfoResponse> {
        override fun onSuccess(id: RequestToken, data: UserInfoResponse) {
            val user = data.user
            user.stats = data.userStats
            val u: User = user.getData()
            CommonDataManager.getUserDao().upsertUser(u)
            // The fetched user is a new object, so playlists already loaded in live data are
            // copied onto it before it is posted.
            userLiveData.value?.apply {
                u.playlists = this.playlists
            }
            request.postResultWithLogId(u)
        }

        override fun onFailure(id: RequestToken, error: ErrorCode) {
            // On failure the user currently in live data, possibly null, is posted with the error.
            request.postResult(userLiveData.value, error)
        }
    }
}
