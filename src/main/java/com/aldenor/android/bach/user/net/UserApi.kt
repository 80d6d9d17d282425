/*
 * Declares the user HTTP endpoints; each method returns an unexecuted Call typed by its response
 * class.
 */
package com.aldenor.android.bach.user.net

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Query

interface UserApi {

    @GET("/anote/v1/user/info")
    fun getUserInfo(
            @Query("user_id") userId: String
    ): Call<UserInfoResponse>

    /**
     * The cursor goes out as given; UserPlaylistResponse.cursor holds the value for the next page.
     */
    @GET("/anote/v1/user/playlist")
    fun getUserPlaylist(
            @Query("user_id") userId: String,
            @Query("cursor") cursor: String
    ): Call<UserPlaylistResponse>

    companion object UserApiHolder
}
