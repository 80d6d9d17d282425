/*
 * Declares the feed service's GET endpoints as retrofit-style call factories. Each method returns
 * a Call whose body is parsed into the matching response class, and each parameter becomes a URL
 * query parameter.
 */
package com.aldenor.android.bach.feed.net

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Query

interface FeedApi {
    companion object

    /**
     * Calling this with no argument sends an empty channel_id.
     */
    @GET("/anote/v1/feed")
    fun getFeedList(@Query("channel_id") channelId: String?=""): Call<FeedListResponse>

    /**
     * The body is typed Any, so callers get no typed fields from it.
     */
    @GET("/anote/v1/feed/album")
    fun getFeedAlbums(): Call<Any>

    @GET("/anote/v1/channel_info")
    fun getChannelInfo(@Query("channel_id") channelId: String): Call<ChannelInfoResponse>

    @GET("/anote/v1/channel")
    fun getFeedChannel(): Call<FeedChannelResponse>

    @GET("/anote/v1/chart/detail")
    fun getFeedChart(@Query("channel_id") channelId: String): Call<ChartDetailResponse>

    @GET("/anote/v1/feed/dailymix")
    fun getDailyMix(@Query("action") type: String? = ""): Call<FeedListResponse>
}
