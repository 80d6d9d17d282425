/*
 * Declares the artist endpoints for a Retrofit-style client. The three GET reads return a Call
 * that the caller executes or enqueues. The two form-encoded POSTs, which add and remove a
 * collected artist, return an RxJava Observable.
 */
package com.aldenor.android.bach.artist.net

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query
import io.reactivex.Observable

interface ArtistApi {
    @GET("/anote/v1/artist/detail")
    fun getArtistDetail(@Query("artist_id") id: String): Call<ArtistDetailResponse>

    @GET("/anote/v1/artist/album")
    fun getArtistAlbums(@Query("artist_id") id: String,
                        @Query("max_cursor") maxCursor: String): Call<ArtistAlbumsResponse>

    @GET("/anote/v1/artist/hot_track")
    fun getArtistHotTracks(@Query("artist_id") id: String,
                           @Query("max_cursor") maxCursor: String): Call<ArtistHotTracksResponse>

    @POST("/anote/v1/me/collection/artist")
    @FormUrlEncoded
    fun collectArtist(@Field("artist_id") id: String): Observable<CollectArtistResponse>

    /**
     * artist_ids is a single String, so several ids have to be passed as one value.
     */
    @POST("/anote/v1/me/collection/artist/delete")
    @FormUrlEncoded
    fun uncollectArtist(@Field("artist_ids") ids: String): Observable<UncollectArtistResponse>

    companion object
}
