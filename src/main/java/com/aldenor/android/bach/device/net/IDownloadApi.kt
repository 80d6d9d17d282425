/*
 * Retrofit-style API with one GET request that sends a track id list and a quality as query
 * parameters and returns an untyped call.
 */
package com.aldenor.android.bach.device.net

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Query

interface IDownloadApi {

    @GET("/anote/v1/downloader")
    fun getTracksDownloadUrl(@Query("vid_list") vidList: String, @Query("quality") quality: String):Call<Any>

    companion object
}
