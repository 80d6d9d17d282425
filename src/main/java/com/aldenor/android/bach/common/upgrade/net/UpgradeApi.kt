/*
 * Retrofit endpoints: a fixed version check, and a GET of any caller-given URL that returns the
 * body as text.
 */
package com.aldenor.android.bach.common.upgrade.net

import com.aldenor.android.bach.common.info.CheckVersionResponse
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Url

interface UpgradeApi {
    @GET("/check_version/v6/")
    fun checkVersion(): Call<CheckVersionResponse>

    @GET
    fun getUrl(@Url param: String): Call<String>

    companion object {
    }
}
