/*
 * Declares GET endpoints through Retrofit annotations for poster tags, background images, videos
 * and a video upload token, and each call returns an RxJava Observable. getVideoUploadToken is
 * typed Observable<Any>, so callers get no typed payload from it.
 */
package com.aldenor.android.bach.share.net

import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Query
import io.reactivex.Observable

interface LyricsPosterShareApi {
    @GET("/anote/v1/lyric_poster/tag")
    fun getTags(): Observable<LyricsPosterTagResponse>

    @GET("/anote/v1/lyric_poster/image")
    fun getBackgrounds(
        @Query("tag_id")
        tagId: String
    ): Observable<LyricsPosterImageResponse>

    /**
     * This overload calls the same path as the one above and also sends track_id as a query
     * parameter.
     */
    @GET("/anote/v1/lyric_poster/image")
    fun getBackgrounds(
        @Query("tag_id")
        tagId: String,
        @Query("track_id")
        trackId: String
    ): Observable<LyricsPosterImageResponse>

    @GET("/anote/v1/lyric_poster/video")
    fun getVideos(
        @Query("track_id")
        trackId: String
    ): Observable<LyricsPosterVideoResponse>

    @GET("/anote/v1/video/uploader")
    fun getVideoUploadToken(
        @Query("track_id")
        trackId: String
    ): Observable<Any>

    companion object
}
