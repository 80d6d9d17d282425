/*
 * Declares three requests whose full address is passed on each call through @Url, so one service
 * can reach any URL. Each request also takes a length limit, a header list and a flag for the
 * common parameters, and returns a Call that the caller runs, with the answer as text.
 */
package com.aldenor.android.bach.common.net

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.HeaderList
import com.bytedance.retrofit2.http.MaxLength
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Url

/**
 * The plain requests of SSNetworkClient: the answer comes back as text.
 */
interface SSNetworkApi {
    /**
     * A GET has no body, so only the URL, the headers and the two flags shape it.
     */
    @GET
    fun get(@MaxLength maxLength: Int, @Url url: String,
            @HeaderList headers: List<com.bytedance.retrofit2.a.b>,
            @AddCommonParam addCommonParams: Boolean): Call<String>

    @FormUrlEncoded
    @POST
    fun postForm(@MaxLength maxLength: Int, @Url url: String, @FieldMap fields: Map<String, String>,
                 @HeaderList headers: List<com.bytedance.retrofit2.a.b>,
                 @AddCommonParam addCommonParams: Boolean): Call<String>

    /**
     * Sends data as the whole request body, with no form encoding.
     */
    @POST
    fun postData(@MaxLength maxLength: Int, @Url url: String, @Body data: com.bytedance.retrofit2.c.d,
                 @HeaderList headers: List<com.bytedance.retrofit2.a.b>,
                 @AddCommonParam addCommonParams: Boolean): Call<String>
}
