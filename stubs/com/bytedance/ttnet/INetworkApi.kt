// Stand-in for the networking fork's download API (com.bytedance.ttnet.INetworkApi, not served). Kotlin, because
// it names com.bytedance.ttnet.b.e (see b.java).
package com.bytedance.ttnet

import com.bytedance.retrofit2.b_2
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.ExtraInfo
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.HeaderList
import com.bytedance.retrofit2.http.MaxLength
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.retrofit2.http.Url

interface INetworkApi {
    /** The body stays unread, for the callback to stream. */
    @GET
    fun downloadFile(
        @AddCommonParam addCommonParams: Boolean,
        @MaxLength maxLength: Int,
        @Url url: String,
        @QueryMap queryMap: Map<String, String>?,
        @HeaderList headers: List<com.bytedance.retrofit2.a.b>?,
        @ExtraInfo extraInfo: com.bytedance.ttnet.b.e?
    ): b_2<com.bytedance.retrofit2.c.e>
}
