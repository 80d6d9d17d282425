/*
 * Declares the playlist HTTP endpoints as a Retrofit-style interface whose parameters map to query
 * strings, form fields or headers, and whose typed replies are the BaseResponse subclasses in this
 * package. Methods returning Call run only when executed or enqueued, while those returning
 * Observable run when subscribed. Several Call results are declared nullable, so callers must
 * check them before use.
 */
package com.aldenor.android.bach.collection.playlist.net

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Header
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query

import io.reactivex.Observable

interface PlaylistApi {

    @GET("/anote/v1/me/playlist")
    fun getAllPlaylist(): Call<PlaylistListResponse>?

    @GET("/anote/v1/playlist/detail")
    fun getPlaylistDetail(@Query("playlist_id") playlistId: String,
                          @Query("max_cursor") maxCursor: String): Observable<PlaylistDetailResponse>

    /**
     * The request id travels as a header, not a form field; name and visibility go in the form
     * body.
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/playlist")
    fun createPlaylist(@Field("name") name: String, @Field("is_public") is_public: Boolean,
                      @Header("x-anote-request-id") requestId: String): Call<CreatePlaylistResponse>

    /**
     * All three values are required on every call; there is no way to send only the changed one.
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/playlist/info")
    fun updatePlaylist(@Field("playlist_id") playlistId: String, @Field("name") name: String,
                       @Field("description") description: String,
                       @Field("is_public") isPublic: Boolean): Call<UpdatePlaylistResponse>?

    @FormUrlEncoded
    @POST("/anote/v1/me/playlist/cover")
    fun uploadPlaylistCover(@Field("playlist_id") playlistId: String, @Field("picture") picture: String): Call<UploadCoverResponse>

    /**
     * The ids travel packed in a single string field, so the caller chooses how to join them.
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/playlist/delete")
    fun deletePlaylist(@Field("playlist_ids") playlistIds: String): Call<DeletePlaylistResponse>?

    @FormUrlEncoded
    @POST("/anote/v1/me/playlist/track/append")
    fun addTrackToPlaylist(@Field("track_ids") trackIds: String, @Field("playlist_id") playlistId: String): Call<PlaylistAppendResponse>

    /**
     * Replies with the plain BaseResponse type, with no subclass of its own.
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/playlist/track/delete")
    fun deleteTracks(@Field("playlist_id") playlistId: String, @Field("track_ids") trackIds: String): Call<com.aldenor.android.common.net.BaseResponse>

    /**
     * The position goes as a string, and the reply body is untyped Any, so nothing in it is read
     * through this interface.
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/playlist/sort")
    fun sortPlaylistTrack(@Field("playlist_id") playlistId: String,
                          @Field("track_id") trackId: String,
                          @Field("index") index: String): Call<Any>?

    /**
     * 添加歌单
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/collection/playlist")
    fun collectPlayList(@Field("playlist_id") playlistId: String): Observable<CollectPlaylistResponse>

    /**
     * 取消添加歌单
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/collection/playlist/delete")
    fun unCollectPlayList(@Field("playlist_ids") playlistId: String): Observable<UnCollectPlaylistResponse>

    /**
     * 编辑歌单
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/playlist/edit")
    fun editTracks(@Field("playlist_id") playlistId: String,
                   @Field("delete_track_ids") deleteTrackIds: String?,
                   @Field("sort_track_ids") sortTrackIds: String?): Observable<EditTracksResponse>

    /**
     * Callers may leave out groupType, which then defaults to 0, or they may pass null.
     */
    @FormUrlEncoded
    @POST("/anote/v1/case")
    fun report(@Field("group_id") groupId: String,
               @Field("err") err: String,
               @Field("group_type") groupType: Int? = 0): Call<ReportResponse>?

    companion object {
    }
}
