/*
 * Declares the HTTP endpoints for the signed-in account: profile read, nickname update, sign-up,
 * avatar, recently played tracks and appending to them, and the collected playlists, artists,
 * albums and tracks. Each method returns a Call that sends nothing until it is executed or
 * enqueued. GET arguments go as query parameters, and the FormUrlEncoded POSTs send theirs as form
 * body fields.
 */
package com.aldenor.android.bach.mymusic.net

import com.aldenor.android.bach.collection.playlist.net.PlaylistListResponse as AllPlaylistResponse
import com.aldenor.android.bach.user.net.UserAvatarResponse
import com.aldenor.android.bach.user.net.UserCreateResponse
import com.aldenor.android.bach.user.net.UserInfoResponse
import com.aldenor.android.bach.user.net.UserUpdateResponse
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query

interface AccountApi {
    @GET("/anote/v1/me")
    fun getMyInfo(@Query("id") id: String): Call<UserInfoResponse>

    @GET("/anote/v1/me/recently-played")
    fun recentlyPlayed(): Call<RecentlyPlayedResponse>

    @GET("/anote/v1/me/collection/playlist")
    fun playLists(): Call<PlaylistListResponse>

    @GET("/anote/v1/me/collection/artist")
    fun artistList(): Call<ArtistListResponse>

    @GET("/anote/v1/me/collection/album")
    fun albumList(): Call<AlbumListResponse>

    @GET("/anote/v1/me/collection/track")
    fun trackList(): Call<TrackListResponse>

    /**
     * Parses into the collection package's PlaylistListResponse, imported as AllPlaylistResponse,
     * not into this package's class that playLists uses.
     */
    @GET("/anote/v1/me/playlist")
    fun getAllPlaylist(): Call<AllPlaylistResponse>

    /**
     * Shares its path with getMyInfo; only the HTTP method tells them apart.
     */
    @POST("/anote/v1/me")
    @FormUrlEncoded
    fun updateUserInfo(@Field("nickname") nickname: String): Call<UserUpdateResponse>

    @FormUrlEncoded
    @POST("/anote/v1/sign_up")
    fun signUp(@Field("uid") uid: String): Call<UserCreateResponse>

    @FormUrlEncoded
    @POST("/anote/v1/me/recently-played")
    fun addToRecentlyPlayedList(@Field("track_id") trackId: String): Call<AppendTracksResponse>

    /**
     * The filePath string goes as a plain text form field named avatar, not as an uploaded file.
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/avatar")
    fun updateAvatar(@Field("avatar") filePath: String): Call<UserAvatarResponse>

    companion object
}
