/*
 * Declares the GET request for the launch endpoint, which yields a LaunchResponse.
 */
package com.aldenor.android.bach.app.net

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.GET

interface AppApi {

    /**
     * Request app launch
     */
    @GET("/anote/v1/launch")
    fun launch(): Call<LaunchResponse>

    companion object
}
