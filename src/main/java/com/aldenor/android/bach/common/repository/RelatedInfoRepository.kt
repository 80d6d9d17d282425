/*
 * Fetches related albums, playlists, tracks and artists for a track on the playing page and sorts
 * them into a FeedResult. requestRelatedInfo enqueues the call. On success it first stores the
 * response log id in reason, then buildResult parses each FeedItemInfo payload through
 * resolveClass and addItem into the matching list. addItem records that log id for each item id in
 * a map shared by all instances, so findReason can later tell which response delivered a given
 * album, playlist, track or artist.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.ArtistInfo
import com.aldenor.android.bach.common.info.FeedItemInfo
import com.aldenor.android.bach.common.info.FeedType
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.playing.net.PlayingApi
import com.aldenor.android.bach.playing.net.RelatedInfoResponse
import com.aldenor.android.common.BaseInfo
import com.aldenor.android.common.CommonUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.net.ResultCallback

/**
 * 相关推荐接口（正在播放页）
 */
class RelatedInfoRepository : CommonDataManager() {
    companion object {
        /**
         * Shared across instances, it maps an item id to the log id of the latest response that
         * contained it. An id seen again is overwritten: with responses L1 then L2 both carrying
         * track t9, findReason("t9") returns L2.
         */
        private val feedReasonMap = HashMap<String, String>()
    }

    private val playingApi: PlayingApi = RetrofitFactory
        .createService(PlayingApi::class.java)
    /**
     * Log id of the most recent successful response, read by addItem and by findReason when no key
     * is given.
     */
    private var reason = ""

    class FeedResult {
        val tracks = ArrayList<BaseInfo>()
        val artists = ArrayList<BaseInfo>()
        val trackSets = ArrayList<BaseInfo>()

        /**
         * Sum of the three lists; for example, 2 tracks, 1 artist and 0 track sets give 3.
         */
        fun totalCount(): Int {
            return tracks.size + artists.size + trackSets.size
        }
    }

    /**
     * 请求相关歌曲
     * @param trackId 上游传入的trackId
     */
    fun requestRelatedInfo(trackId: String): Request<RelatedInfoRepository.FeedResult> {
        val result = Request<RelatedInfoRepository.FeedResult>()
        val token = enqueue(playingApi.getRelatedInfo(trackId), object : ResultCallback<RelatedInfoResponse> {
            override fun onSuccess(id: RequestToken, data: RelatedInfoResponse) {
                // Must run before buildResult, since addItem copies reason into feedReasonMap for
                // each item.
                reason = data.statusInfo.logId
                result.postResultWithLogId(buildResult(data))
            }

            override fun onFailure(id: RequestToken, error: ErrorCode) {
                super.onFailure(id, error)
                // On failure the caller receives a null result instead of an empty FeedResult.
                result.postResultWithLogId(null)
            }
        })
        result.idGenerator = token
        return result
    }

    private fun buildResult(response: RelatedInfoResponse): FeedResult {
        val result = FeedResult()
        // Null entries are skipped, and each list keeps the order of the response.
        response.artists.forEach { item ->
            item?.apply { addItem(this, result.artists) }
        }

        response.tracks.forEach { item ->
            item?.apply { addItem(this, result.tracks) }
        }

        response.trackSets.forEach { item ->
            item?.apply { addItem(this, result.trackSets) }
        }

        return result
    }

    private fun addItem(info: FeedItemInfo, list: ArrayList<BaseInfo>) {
        val cls = resolveClass(info)
        val item = cls?.run {
            CommonUtil.fromJson(info.payload, this)
        }
        // Items whose payload does not parse are dropped. Album, playlist and track items also
        // take the feed reason text from their FeedItemInfo, while artists only get a map entry.
        if (item != null && item is BaseInfo) {
            when (item) {
                is AlbumInfo -> {
                    feedReasonMap[item.id] = reason
                    item.feedReason = info.feedReason
                }
                is PlaylistInfo -> {
                    feedReasonMap[item.id] = reason
                    item.feedReason = info.feedReason
                }
                is TrackInfo -> {
                    feedReasonMap[item.id] = reason
                    item.feedReason = info.feedReason
                }
                is ArtistInfo -> feedReasonMap[item.id] = reason
            }
            list.add(item)
        }
    }

    /**
     * Any type other than album, playlist or track, including an unknown one, is parsed as an
     * artist.
     */
    private fun resolveClass(info: FeedItemInfo): Class<*> {
        return when (info.type) {
            FeedType.album.name -> AlbumInfo::class.java
            FeedType.playlist.name -> PlaylistInfo::class.java
            FeedType.track.name -> TrackInfo::class.java
            else -> ArtistInfo::class.java
        }
    }

    /**
     * With no key it returns the last response's log id. With an item id it returns the log id
     * recorded for that id, or null if no response has carried it.
     */
    fun findReason(key: String? = null): String? {
        return if (key == null) reason else feedReasonMap[key]
    }
}
