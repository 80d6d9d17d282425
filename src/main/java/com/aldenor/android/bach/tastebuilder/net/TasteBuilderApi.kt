/*
 * Retrofit-style endpoints. One returns the artist list; the other returns recommended feed items
 * for artists passed in one artist_ids query string.
 */
package com.aldenor.android.bach.tastebuilder.net

import com.aldenor.android.bach.feed.net.FeedListResponse
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Query

interface TasteBuilderApi {

    @GET("/anote/v1/boost/artist")
    fun getArtistList() : Call<ArtistListResponse>

    @GET("/anote/v1/feed/boost")
    fun getRecommendTracks(@Query("artist_ids") artistIds: String): Call<FeedListResponse>

    companion object
}
