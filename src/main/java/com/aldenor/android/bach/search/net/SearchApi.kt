/*
 * Declares the search HTTP endpoints as Retrofit-style GET methods, each returning an RxJava
 * Observable of its response type. The suggestion call takes a keyword, and the hot-word call
 * takes nothing. The combined search takes a keyword and a search_id. The five per-kind searches
 * also take a cursor for paging.
 */
package com.aldenor.android.bach.search.net

import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Query
import io.reactivex.Observable

interface SearchApi {
    /**
     * The empty companion lets extension members be declared on SearchApi.Companion.
     */
    companion object

    /**
     * 搜索联想词
     * @params keyword 关键词
     */
    @GET("/anote/v1/sug")
    fun getSuggestion(@Query("q") keyword: String): Observable<SugResponse>

    /**
     * 热词
     */
    @GET("/anote/v1/hot_search")
    fun getHotWords(): Observable<SearchHotResponse>

    /**
     * 综合搜索结果
     */
    @GET("/anote/v1/all/search")
    fun getSearchAll(@Query("q") keyword: String,
                     @Query("search_id") searchId: String): Observable<SearchAllResponse>

    /**
     * The shown per-kind response types each carry cursor and hasMore fields, which pair with the
     * cursor parameter here. search_id is sent as its own query parameter.
     */
    @GET("/anote/v1/track/search")
    fun getSearchTracks(@Query("q") keyword: String,
                        @Query("cursor") cursor: String,
                        @Query("search_id") searchId: String): Observable<TrackSearchResponse>

    @GET("/anote/v1/artist/search")
    fun getSearchArtists(@Query("q") keyword: String,
                         @Query("cursor") cursor: String,
                         @Query("search_id") searchId: String): Observable<ArtistSearchResponse>

    @GET("/anote/v1/album/search")
    fun getSearchAlbums(@Query("q") keyword: String,
                        @Query("cursor") cursor: String,
                        @Query("search_id") searchId: String): Observable<AlbumSearchResponse>

    @GET("/anote/v1/playlist/search")
    fun getSearchPlaylists(@Query("q") keyword: String,
                        @Query("cursor") cursor: String,
                        @Query("search_id") searchId: String): Observable<PlaylistSearchResponse>

    @GET("/anote/v1/user/search")
    fun getSearchUser(@Query("q") keyword: String,
                        @Query("cursor") cursor: String,
                        @Query("search_id") searchId: String): Observable<UserSearchResponse>
}
