/*
 * Declares the vibe feed HTTP calls: a GET for the feed list of one vibe id, and form-encoded
 * POSTs that add a like or remove likes.
 */
package com.aldenor.android.bach.vibefeed.net

import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query

interface VibeFeedApi {

    companion object

    @GET("/anote/v1/feed/vibes")
    fun getVibeFeedList(@Query("vibe_id") vibeId: String):
            com.bytedance.retrofit2.Call<VibeFeedResponse>

    @FormUrlEncoded
    @POST("/anote/v1/me/like/ownerVibe")
    fun sendLike(@Field("vibe_id") vibeId: String):
            com.bytedance.retrofit2.Call<Any>

    /**
     * Removal sends a list of ids under one form field.
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/like/ownerVibe/delete")
    fun sendDisLike(@Field("vibe_ids") vibeIds: List<String>):
            com.bytedance.retrofit2.Call<Any>
}
