package com.aldenor.android.bach.collection.album.net

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query
import io.reactivex.Observable

/**
 * Collect and delete are form-encoded POSTs that return Observable. Detail is a GET query returning a Call.
 * Delete sends album_ids as one string; collect sends one album_id.
 */
interface AlbumApi {

    /**
     * 删除收藏，专辑 API
     * albumIds 是字符串
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/collection/album/delete")
    fun unCollectAlbums(@Field("album_ids") albumIds: String): Observable<UnCollectAlbumsResponse>

    /**
     * 收藏专辑 API
     * albumId 是字符串
     */
    @FormUrlEncoded
    @POST("/anote/v1/me/collection/album")
    fun collectAlbum(@Field("album_id") albumId: String): Observable<CollectAlbumResponse>

    /**
     * 获取专辑详情 API
     * albumId 是字符串
     */
    @GET("/anote/v1/album/detail")
    fun getAlbumDetail(@Query("album_id") albumId: String): Call<AlbumDetailResponse>

    companion object

}
