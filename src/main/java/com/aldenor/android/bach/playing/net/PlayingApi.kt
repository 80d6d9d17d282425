/*
 * Declares the player's HTTP endpoints with retrofit2 annotations. Each method maps to one path:
 * GET methods send their arguments as query parameters, and form-encoded POST methods send them as
 * fields. Most methods return a Call that the caller runs. The three collection endpoints return
 * an RxJava Observable instead.
 */
package com.aldenor.android.bach.playing.net

import com.aldenor.android.bach.playing.PlayerInfoResponse
import com.aldenor.android.common.net.BaseResponse
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query
import io.reactivex.Observable

/**
 * The player's calls: track detail, lyrics, related items, play and share reports, collecting
 * tracks, the comment pop-up setting, player info and the download usage.
 */
interface PlayingApi {

    /**
     * The track with its player info and its immersion video's player info.
     */
    @GET("/anote/v1/track/detail")
    fun getTrackDetail(@Query("track_id") trackId: String,
                       @Query("vid") vid: String,
                       @Query("immersion_vid") immersionVid: String,
                       @Query("enable") enableTrackInfo: String?,
                       @Query("version") version: Int): Call<PlayerInfoResponse>

    /**
     * The Int state is sent as-is in setting_pop_comment, and the reply holds only BaseResponse
     * fields.
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/setting")
    fun changePopCloseState(@Field("setting_pop_comment") state: Int): Call<BaseResponse>

    /**
     * Both the feedback code and the type string are passed through unchanged.
     */
    @FormUrlEncoded
    @POST("/anote/v1/track/lyric/feedback")
    fun lyricFeedback(@Field("track_id") trackId: String,
                      @Field("feedback") feedback: Int,
                      @Field("type") type: String): Call<LyricFeedbackResponse>

    @GET("/anote/v1/track/lyric")
    fun getTrackLyric(@Query("track_id") trackId: String): Call<TrackLyricResponse>

    /**
     * All ids travel in one string field, so a caller with several tracks builds that string
     * itself.
     */
    @FormUrlEncoded
    @POST("/anote/v1/track/shared")
    fun trackShared(@Field("track_ids") trackIds: String): Call<TrackSharedResponse>

    @FormUrlEncoded
    @POST("/anote/v1/track/played")
    fun trackPlayed(@Field("track_ids") trackIds: String): Call<TrackPlayedResponse>

    /**
     * This is the plural form, which posts a string of ids; collectTrack posts one id and gets a
     * single collectedTrack back.
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/collection/tracks")
    fun collectTracks(@Field("track_ids") trackIds: String): Observable<CollectTracksResponse>

    @FormUrlEncoded
    @POST("/anote/v1/me/collection/track")
    fun collectTrack(@Field("track_id") trackId: String): Observable<CollectTrackResponse>

    /**
     * Takes ids in track_ids like collectTracks, but its reply's deletedTracks may be null.
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/collection/track/delete")
    fun unCollectTrack(@Field("track_ids") trackIds: String): Observable<UnCollectTrackResponse>

    @GET("/anote/v1/track/related")
    fun getRelatedInfo(@Query("track_id") trackId: String): Call<RelatedInfoResponse>

    @GET("/anote/v1/player_info")
    fun getPlayerInfo(@Query("vid") vid: String): Call<PlayerInfoResponse>

    /**
     * GET reads the usage and POST reports track ids to the same path; both reply with a
     * UsageResponse.
     */
    @GET("/anote/v1/me/usage")
    fun getMyUsage(): Call<UsageResponse>

    @FormUrlEncoded
    @POST("/anote/v1/me/usage")
    fun uploadMyUsage(@Field("track_ids") trackIds: String): Call<UsageResponse>

    companion object
}
