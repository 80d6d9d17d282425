/*
 * Loads an artist's detail, pages the artist's hot tracks and albums into the artist's cached live
 * data, and collects or uncollects artists. Each fetch method enqueues a call and returns a
 * Request whose result is posted from the callback. The detail load rebuilds tracks, singles and
 * albums and saves them. The paging loads merge one page into the cached artist and post the next
 * cursor and hasMore flag. The collect methods return Rx chains that map the response to ids and
 * pass them to the matching consumer.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.artist.net.ArtistAlbumsResponse
import com.aldenor.android.bach.artist.net.ArtistApi
import com.aldenor.android.bach.artist.net.ArtistDetailResponse
import com.aldenor.android.bach.artist.net.ArtistHotTracksResponse
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.net.ResultCallback
import com.bytedance.common.utility.Logger
import io.reactivex.Observable

class ArtistRepository : CommonDataManager() {
    /**
     * Holds the log id of the latest successful detail response; it starts empty and each success
     * overwrites it.
     */
    var logId: String = ""

    fun fetchArtistDetail(artistId: String): Request<ArtistEntity> {
        val call = artistApi.getArtistDetail(artistId)
        val ret = Request<ArtistEntity>()
        ret.idGenerator = enqueue(call, object : ResultCallback<ArtistDetailResponse> {
            override fun onSuccess(id: RequestToken, data: ArtistDetailResponse) {
                super.onSuccess(id, data)
                logId = data.statusInfo.logId

                val liveData = loadArtistLiveData(artistId)
                // Reuses the cached artist when present, else a new ArtistEntity; extra is reset
                // to empty before the response info is applied.
                val artist = liveData.value ?: ArtistEntity()

                artist.extra = ""
                artist.updateFromInfo(data.artistInfo)

                // Save tracks.
                artist.tracks.clear()
                // Each hot track is saved and only its returned id is kept, so the list is rebuilt
                // from scratch on every detail load.
                for (trackInfo in data.hotTracks) {
                    val trackId = saveTrackInfo(trackInfo)
                    artist.tracks.add(trackId)
                }

                // Gathers every album built below so that they are all saved by one saveAlbums
                // call.
                val hasUpdatedAlbums = ArrayList<Album>()

                // Save latest album.
                artist.singles.clear()
                // An empty latest album id means there is none, and singles then stays empty after
                // the clear.
                if (data.latestAlbum.id.isNotEmpty()) {
                    val latestAlbum = Album()
                    latestAlbum.updateFrom(data.latestAlbum, data.latestAlbum.shareUrl)
                    artist.singles.add(latestAlbum)
                    hasUpdatedAlbums.add(latestAlbum)
                }

                // Save recent albums.
                artist.albums.clear()
                for (albumInfo in data.recentAlbums) {
                    val recentAlbum = Album()
                    recentAlbum.updateFrom(albumInfo, albumInfo.shareUrl)
                    hasUpdatedAlbums.add(recentAlbum)
                    artist.albums.add(recentAlbum)
                }

                saveAlbums(hasUpdatedAlbums)

                liveData.setOrPost(artist)
                ret.postResultWithLogId(artist)
            }

            override fun onFailure(id: RequestToken, error: ErrorCode) {
                ret.postResult(null, error)
            }
        })
        return ret
    }

    /**
     * Pages hot tracks into the cached artist, with an empty cursor marking the first page. For
     * example, with 20 cached tracks and 10 new ones, cursor "" leaves 10 and any other cursor
     * leaves 30. The Request yields the server's next cursor and hasMore flag.
     */
    fun fetchArtistHotTracks(artistId: String, cursor: String): Request<Pair<String, Boolean>> {
        val ret = Request<Pair<String, Boolean>>()
        val call = artistApi.getArtistHotTracks(artistId, cursor)
        ret.idGenerator = enqueue(call, object : ResultCallback<ArtistHotTracksResponse> {
            override fun onSuccess(id: RequestToken, data: ArtistHotTracksResponse) {
                val liveData = loadArtistLiveData(artistId)

                val newTracks = ArrayList<Track>()
                for (trackInfo in data.hotTracks) {
                    val track = Track()
                    track.updateFrom(trackInfo)
                    newTracks.add(track)
                }
                // With no cached artist the page is dropped, yet the next cursor is still posted.
                val artist = liveData.value
                if (artist != null) {
                    Logger.debug("[loadArtistHotTracks]", "current data size : ${artist.tracks.size}")
                    Logger.debug("[loadArtistHotTracks]", "new data size : ${newTracks.size}")

                    if (cursor == "") {
                        Logger.debug("[loadArtistHotTracks]", "clearing data")
                        artist.tracks.clear()
                    }
                    artist.tracks.addAll(newTracks)
                    liveData.setOrPost(artist)

                    Logger.debug("[loadArtistHotTracks]", "now we have - size : ${artist.tracks.size}, cursor : $cursor")
                    Logger.debug("[loadArtistHotTracks]", "next cursor : ${data.maxCursor}")
                }

                ret.postResultWithLogId(Pair(data.maxCursor, data.hasMore))
            }

            override fun onFailure(id: RequestToken, error: ErrorCode) {
                // On failure the pair repeats the requested cursor with hasMore true, posted along
                // with the error.
                ret.postResult(Pair(cursor, true), error)
            }
        })
        return ret
    }

    /**
     * Same paging as fetchArtistHotTracks, applied to the artist's albums: cursor "" replaces the
     * list and any other cursor appends to it.
     */
    fun fetchArtistAlbums(artistId: String, cursor: String): Request<Pair<String, Boolean>> {
        val ret = Request<Pair<String, Boolean>>()
        val call = artistApi.getArtistAlbums(artistId, cursor)
        ret.idGenerator = enqueue(call, object : ResultCallback<ArtistAlbumsResponse> {
            override fun onSuccess(id: RequestToken, data: ArtistAlbumsResponse) {
                val liveData = loadArtistLiveData(artistId)

                val hasUpdateAlbums = ArrayList<Album>()
                for (albumInfo in data.albums) {
                    val album = Album()
                    album.updateFrom(albumInfo, albumInfo.shareUrl)
                    hasUpdateAlbums.add(album)
                }

                val artist = liveData.value
                if (artist != null) {
                    if (cursor == "") {
                        artist.albums.clear()
                    }
                    artist.albums.addAll(hasUpdateAlbums)
                    liveData.setOrPost(artist)
                }

                ret.postResultWithLogId(Pair(data.maxCursor, data.hasMore))
            }

            override fun onFailure(id: RequestToken, error: ErrorCode) {
                ret.postResult(Pair(cursor, true), error)
            }
        })
        return ret
    }

    /**
     * Emits the collected artist id; ArtistCollectConsumer runs on each emission before the
     * subscriber receives it.
     */
    fun collectArtist(artistId: String): Observable<Long> {
        return artistApi.collectArtist(artistId)
            .map(ArtistIdMapper)
            .doOnNext(ArtistCollectConsumer)
    }

    fun uncollectArtist(artistId: String): Observable<List<Long>?> {

        return artistApi.uncollectArtist(formatSingleId(artistId))
            .map(ArtistDeletedIdsMapper)
            .filter(AcceptAllFilter)
            .doOnNext(ArtistUncollectConsumer)
    }

    companion object {
        /**
         * One ArtistApi service, created through RetrofitFactory, is shared by every repository
         * instance.
         */
        private val artistApi: ArtistApi = RetrofitFactory.createService(ArtistApi::class.java)
    }
}
