/*
 * Fetches the vibe feed and turns each VibeInfo into an OwnerVibe stamped with a sort time and the
 * response's log id. The items are handed to a Request while a pooled task writes their tracks,
 * owners and rows to the local database. Cached pages are read back by sort time with tracks and
 * owners re-attached. Like and dislike calls are fire-and-forget on the same pool and only log
 * problems. The log id map lives in the companion, so every repository instance sees ids recorded
 * by any other.
 */
package com.aldenor.android.bach.vibefeed.net

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.OwnerVibe
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.info.VibeInfo
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.common.services.ThreadPoolHolder
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.net.ResultCallback
import com.bytedance.common.utility.Logger

class VibeFeedRepository: CommonDataManager() {

    companion object {
        /**
         * Vibe id to log id of the response that delivered it; a vibe seen again gets the newer
         * log id.
         */
        private val sourceLogIds = HashMap<String, String>()
        /**
         * Passed as the row limit to each cached-page query.
         */
        private var cacheLimit = 6
    }

    private val api = RetrofitFactory.createService(VibeFeedApi::class.java)
    private var lastLogId = ""
    private fun toFeedItems(
        vibes: ArrayList<VibeInfo>,
        logId: String
    ): List<OwnerVibe> {
        val feedItems = arrayListOf<OwnerVibe>()
        // Example: three vibes fetched at time T get T, T-1 and T-2.
        var sortTime = System.currentTimeMillis()
        for (info in vibes) {
            OwnerVibe().apply {
                updateFrom(info)
                updateTime = sortTime
                sourceLogIds[vibeId] = logId
                feedItems.add(this)
                extra = logId
            }
            // each following item gets an older sort time so the feed keeps the server order
            sortTime--
        }
        return feedItems
    }
    private fun persistFeedItems(ownerVibes: List<OwnerVibe>) {
        ThreadPoolHolder.getExecutor().submit(Runnable {
            try {
                val users = arrayListOf<User>()
                for (ownerVibe in ownerVibes) {
                    val trackInfo = ownerVibe.bgTrack
                    // Owners are collected only for vibes that have a background track.
                    trackInfo?.let {
                        saveTrackInfo(it.toTrackInfo())
                        ownerVibe.owner?.let {
                            users.add(it)
                        }
                    }
                }
                saveUsers(users)
                ownerVibeDao.insertOwnerVibes(ownerVibes)
            } catch (e: Exception) {
                com.bytedance.article.common.a.h.b.a(e)
                Logger.c("VibeFeedRepository", "feed cache handle error", e)
            }
        })
    }

    /**
     * Appends cached rows to data and returns their smallest updateTime, or the current time when
     * none were loaded; rows at 500 and 499 return 499.
     */
    fun loadCachedItems(sortOrder: Long, data: ArrayList<OwnerVibe>): Long {
        val cachedItems = ownerVibeDao.getOwnerVibes(sortOrder, cacheLimit)
        var minTime = System.currentTimeMillis()
        for (ownerVibe in cachedItems) {
            // Each row is re-linked with one track lookup and one user lookup.
            ownerVibe.bgTrack = findTrack(ownerVibe.bgTrackId)
            ownerVibe.owner = userDao.getUserById(ownerVibe.ownerId)
            if (minTime > ownerVibe.updateTime) {
                minTime = ownerVibe.updateTime
            }
            data.add(ownerVibe)
         }
        return minTime
    }

    fun getLogId(id: String): String {
        // Ids never seen in a response give an empty string.
        return sourceLogIds.get(id)?:""
    }

    fun loadVibeFeed(
        reloadIfCached: Boolean,
        vibeId: String
    ): Request<List<OwnerVibe>> {
        Logger.c(getModelName(), "requestStoryList")

        val apiCall = api.getVibeFeedList(vibeId)
        val request = Request<List<OwnerVibe>>()
        enqueue(apiCall, object: ResultCallback<VibeFeedResponse> {
            override fun onSuccess(id: RequestToken, data: VibeFeedResponse) {
                lastLogId = data.statusInfo.logId
                var statusList = toFeedItems(
                    data.vibes,
                    data.statusInfo.logId
                )

                // Persisting is only submitted here, so the result below is posted before the
                // database write finishes.
                persistFeedItems(statusList)

                request.postResultWithLogId(statusList, data.statusInfo.logId)
            }

            override fun onFailure(id: RequestToken, error: ErrorCode) {
                // A failure posts null data together with the error.
                request.postResult(null, error)
            }

        })
        return request
    }

    fun likeVibe(vibeId: String) {
        send("like") { api.sendLike(vibeId) }
    }

    fun dislikeVibes(vibeIds: List<String>) {
        send("dislike") { api.sendDisLike(vibeIds) }
    }

    /** Runs the call on the pool; a refused answer or an error is logged. */
    private fun send(action: String, call: () -> com.bytedance.retrofit2.Call<Any>) {
        // The call is also built inside the task, so building and executing both stay off the
        // caller's thread.
        ThreadPoolHolder.getExecutor().submit(Runnable {
            try {
                if (!call().execute().d()) {
                    Logger.c("VibeFeedRepository", "send $action failed")
                }
            } catch (e: Exception) {
                Logger.c("VibeFeedRepository", "send $action error", e)
            }
        })
    }


}
