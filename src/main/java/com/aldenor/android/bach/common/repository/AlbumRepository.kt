/*
 * Loads album detail and collects or uncollects albums. fetchAlbumDetail enqueues the detail call.
 * On success it rebuilds the album in its cached live data and posts it on the returned Request;
 * on failure it posts null with the error. The collect methods return Rx chains that map each
 * response to album ids and pass them to a consumer, which updates the album table and the user
 * count.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.collection.album.net.AlbumApi
import com.aldenor.android.bach.collection.album.net.AlbumDetailResponse
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.net.ResultCallback
import io.reactivex.Observable

class AlbumRepository : CommonDataManager() {
    fun fetchAlbumDetail(albumId: String): Request<Album> {
        val ret = Request<Album>()
        val call = albumApi.getAlbumDetail(albumId)
        ret.idGenerator = enqueue(call, object : ResultCallback<AlbumDetailResponse> {
            override fun onSuccess(id: RequestToken, data: AlbumDetailResponse) {
                val liveData = loadAlbumLiveData(albumId)
                // Reuses the cached album when present, else a new Album, then applies the
                // response info and share URL.
                val album = liveData.value ?: Album()

                album.updateFrom(data.albumInfo, data.shareUrl)
                // Tracks are replaced, not appended: each one is saved and only its returned id is
                // kept, so a 3-track response leaves exactly 3 ids.
                album.tracks.clear()
                for (trackInfo in data.tracks) {
                    val trackId = saveTrackInfo(trackInfo)
                    album.tracks.add(trackId)
                }
                liveData.setOrPost(album)
                ret.postResultWithLogId(album)
            }

            override fun onFailure(id: RequestToken, error: ErrorCode) {
                ret.postResult(null, error)
            }
        })
        return ret
    }

    fun collectAlbum(id: String): Observable<Long> {
        return albumApi.collectAlbum(id)
            .map(AlbumIdMapper).doOnNext(AlbumCollectConsumer)
    }


    fun uncollectAlbums(id: String): Observable<ArrayList<Long>> {
        return albumApi.unCollectAlbums(formatSingleId(id))
            .map(AlbumDeletedIdsMapper).doOnNext(AlbumUncollectConsumer)
    }

    companion object {
        private val albumApi: AlbumApi = RetrofitFactory.createService(AlbumApi::class.java)
    }
}
