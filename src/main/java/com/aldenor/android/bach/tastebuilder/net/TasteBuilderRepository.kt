/*
 * Wraps TasteBuilderApi calls in Request objects. Each fetch enqueues its call through
 * CommonDataManager, stores the returned token in idGenerator and returns the Request at once; the
 * result is posted later from the callback. On success the data is posted with the response's log
 * id; on failure null is posted with the error code. Recommended feed items become Tracks by
 * parsing each item's JSON payload with the class matching its type and keeping only TrackInfo
 * results.
 */
package com.aldenor.android.bach.tastebuilder.net

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.FeedItemInfo
import com.aldenor.android.bach.common.info.FeedType
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.feed.net.FeedListResponse
import com.aldenor.android.common.CommonUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.net.ResultCallback

class TasteBuilderRepository : CommonDataManager() {
    private val api = RetrofitFactory.createService(TasteBuilderApi::class.java)

    fun fetchArtists(): Request<ArrayList<BoostArtist>> {
        val request = Request<ArrayList<BoostArtist>>()
        val tokenId = enqueue(api.getArtistList(), object : ResultCallback<ArtistListResponse> {
            override fun onSuccess(id: RequestToken, data: ArtistListResponse) {
                val logId = data.statusInfo.logId
                request.postResultWithLogId(data.artists, logId)
            }

            override fun onFailure(id: RequestToken, error: ErrorCode) {
                request.postResult(null, error)
            }
        })
        request.idGenerator = tokenId

        return request
    }

    fun fetchRecommendTracks(artistIds: List<String>): Request<ArrayList<Track>> {
        val request = Request<ArrayList<Track>>()
        // In the else case the ids are sent as List.toString output, so listOf("1", "2") goes out
        // as "[1, 2]".
        val tokenId = enqueue(api.getRecommendTracks(if (com.bytedance.framwork.core.b.b.a(artistIds)) "" else artistIds.toString()), object : ResultCallback<FeedListResponse> {
            override fun onSuccess(id: RequestToken, data: FeedListResponse) {
                val logId = data.statusInfo.logId
                val trackList = toTracks(data.items)
                request.postResultWithLogId(trackList, logId)
            }

            override fun onFailure(id: RequestToken, error: ErrorCode) {
                request.postResult(null, error)
            }

        })
        request.idGenerator = tokenId

        return request
    }

    private fun toTracks(feedItems: ArrayList<FeedItemInfo>): ArrayList<Track> {
        return ArrayList<Track>().apply {
            // Null entries are skipped. Album and playlist items are still parsed but dropped by
            // the TrackInfo check, and items of unknown type are never parsed.
            feedItems.filterNotNull().forEach { feedItem ->
                val itemClass = resolveInfoClass(feedItem)
                if (itemClass != null) {
                    val item = CommonUtil.fromJson<Any>(feedItem.payload, itemClass)
                    if (item is TrackInfo) {
                        // Each Track is created fresh and filled from the parsed TrackInfo by
                        // updateFrom.
                        val track: Track = Track().apply { updateFrom(item) }
                        add(track)
                    }
                }
            }
        }
    }

    private fun resolveInfoClass(feedItem: FeedItemInfo): Class<*>? {
        // Matches the type string against the enum constant names, so the match is case-sensitive;
        // null marks an unsupported type.
        return when (feedItem.type) {
            FeedType.album.name -> {
                AlbumInfo::class.java
            }
            FeedType.playlist.name -> {
                PlaylistInfo::class.java
            }
            FeedType.track.name -> {
                TrackInfo::class.java
            }
            else -> {
                null
            }
        }
    }
}
