/*
 * Wraps each lyrics-poster API observable in a `Request` that is returned at once and filled later
 * by the subscription's callbacks, with either the payload plus its log id or the error. Tags and
 * backgrounds map one response field straight through. Videos merge a locally built card list with
 * the network list, so even a failed call yields the local cards.
 */
package com.aldenor.android.bach.share

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.common.storage.StoragePaths
import com.aldenor.android.bach.share.lyricsvideo.LyricsPosterBackgrounds
import com.aldenor.android.common.AppUtil
import com.aldenor.android.bach.share.model.LyricsPosterImage
import com.aldenor.android.bach.share.model.LyricsPosterTag
import com.aldenor.android.bach.share.model.LyricsPosterVideoLocal
import com.aldenor.android.bach.share.model.LyricsPosterVideoWrapper
import com.aldenor.android.bach.share.net.LyricsPosterShareApi
import com.aldenor.android.common.arch.Request

class LyricsPosterRepository: CommonDataManager() {

    /**
     * One service instance per repository, shared by every fetch method below.
     */
    private val lyricsPosterApi = RetrofitFactory.createService(LyricsPosterShareApi::class.java)

    fun fetchTags(): Request<List<LyricsPosterTag>> {
        val tags = lyricsPosterApi.getTags()
        val request: Request<List<LyricsPosterTag>> = Request()
        // The `Request` is returned as soon as the subscription is set up. It receives its value
        // or exception only when this observable emits, so callers must observe it rather than
        // read it right away.
        tags.subscribe({
            request.postResultWithLogId(it.tags ,it.statusInfo.logId)
        }, {
            request.postException(null, it)
        })
        return request
    }

    fun fetchBackgrounds(tagId : String): Request<List<LyricsPosterImage>> {
        val backgrounds = lyricsPosterApi.getBackgrounds(tagId)
        val request: Request<List<LyricsPosterImage>> = Request()
        backgrounds.subscribe({
            request.postResultWithLogId(it.images ,it.statusInfo.logId)
        }, {
            request.postException(null, it)
        })
        return request
    }

    /**
     * Same flow as `fetchBackgrounds`, but the track id is also sent, so the list can depend on
     * the track.
     */
    fun fetchTrackBackgrounds(tagId: String, trackId: String): Request<List<LyricsPosterImage>> {
        val backgrounds = lyricsPosterApi.getBackgrounds(tagId, trackId)
        val request: Request<List<LyricsPosterImage>> = Request()
        backgrounds.subscribe({
            request.postResultWithLogId(it.images ,it.statusInfo.logId)
        }, {
            request.postException(null, it)
        })
        return request
    }

    // Local videos come first; on failure only the local ones are delivered.
    fun fetchVideos(trackId: String): Request<List<LyricsPosterVideoWrapper>> {
        val videosObs = lyricsPosterApi.getVideos(trackId)
        val request: Request<List<LyricsPosterVideoWrapper>> = Request()
        videosObs.subscribe({
            // Order is fixed: every local card from `buildCards` first, then network videos in
            // response order.
            val combineList = arrayListOf<LyricsPosterVideoWrapper>()
            combineList.addAll(buildCards())
            it.videos.forEach { netVideo ->
                combineList.add(LyricsPosterVideoWrapper(netVideo))
            }
            request.postResultWithLogId(combineList, it.statusInfo.logId)
        }, {
            val combineList = arrayListOf<LyricsPosterVideoWrapper>()
            combineList.addAll(buildCards())
            // The error is swallowed. The local list is posted as a normal result with an empty
            // string as log id, and `postException` is never called here.
            request.postResultWithLogId(combineList, "")
        })
        return request
    }

    /**
     * Builds one wrapper per id in `LyricsPosterBackgrounds.backgroundIds`, in that order, pairing
     * the image path and the video path that `StoragePaths` derives from the same id. Nothing here
     * checks that those files exist.
     */
    private fun buildCards(): List<LyricsPosterVideoWrapper> {
        val videoList = arrayListOf<LyricsPosterVideoWrapper>()

        LyricsPosterBackgrounds.backgroundIds.forEach {
            val url = StoragePaths.getLyricsImagePath(AppUtil.context, it)
            val path = StoragePaths.getLyricsVideoPath(AppUtil.context, it)
            videoList.add(LyricsPosterVideoWrapper(LyricsPosterVideoLocal(url, path)))
        }

        return videoList
    }
}
