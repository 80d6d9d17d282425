/*
 * Declares a Retrofit HTTP interface whose single call posts feedback as a URL-encoded form with
 * contact, picture list, type and content fields, returning an untyped Call.
 */
package com.aldenor.android.bach.setting.net

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.POST

interface SettingApi {

    companion object {
    }

    @POST("/anote/v1/feedback")
    @FormUrlEncoded
    fun feedback(@Field("contact") contact: String,
                 @Field("pictures") pic: List<String>,
                 @Field("type") type: String,
                 @Field("content") content: String): Call<Any>
}
