package com.aldenor.android.bach.mymusic.download.localmusic

import com.aldenor.android.common.net.BaseResponse
import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.POST
import io.reactivex.Observable

/**
 * Uploads the list of music found on the device (a JSON array of tracks).
 */
interface LocalApi {
    @FormUrlEncoded
    @POST("/anote/v1/me/local_tracks")
    fun uploadLocalPlaylist(@Field("tracks") tracks: String, @Field("sign") sign: String): Observable<BaseResponse>

    companion object
}
