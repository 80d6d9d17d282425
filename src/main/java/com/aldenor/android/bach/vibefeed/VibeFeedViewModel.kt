/*
 * Holds the vibe feed list and publishes it and its load state through LiveData. initialize must
 * be called before any load, because it sets the eventLog that every load result uses. It also
 * fills feeds from the repository cache, or sets hasMore to false when the cache is empty.
 * loadFeeds requests a page and then replaces or appends the items on success, or merges cached
 * items on failure. It then posts the error state, then the loading or page state, and finally the
 * updated list.
 */
package com.aldenor.android.bach.vibefeed

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.db.OwnerVibe
import com.aldenor.android.bach.vibefeed.net.VibeFeedRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler

class VibeFeedViewModel : ViewModel() {
    private lateinit var eventLog: DataLogger
    private val TAG = "VibeFeedViewModel"
    private val feedRepository = VibeFeedRepository()
    val feeds = MutableLiveData<ArrayList<OwnerVibe>>()
    val loadingState = MutableLiveData<Boolean>()
    val pageState = MutableLiveData<Pair<Boolean, Int>>()
    val errorState = MutableLiveData<Pair<ErrorCode, Boolean>>()
    private var hasMore = true
    /**
     * Starts at construction time and advances only through the value loadCachedItems returns when
     * a load fails.
     */
    private var lastRequestTime = System.currentTimeMillis()

    fun initialize(log: DataLogger) {
        eventLog = log
        //load cache
        val cachedFeed = arrayListOf<OwnerVibe>()
        feedRepository.loadCachedItems(lastRequestTime, cachedFeed)
        if (cachedFeed.isNotEmpty()) {
            feeds.value = cachedFeed
        } else {
            hasMore = false
        }
    }

    fun loadFeeds(refresh: Boolean, vibeId: String) {
        val request = feedRepository.loadVibeFeed(refresh, vibeId)
        request.addObserver(object : OrderedErrorHandler<List<OwnerVibe>>() {
            // Successful results also arrive here, carrying ErrorCode.success(), and handleResult
            // branches on that code.
            override fun onError(data: List<OwnerVibe>?, error: ErrorCode) {
                handleResult(data, error)
            }

            fun handleResult(data: List<OwnerVibe>?, message: ErrorCode) {
                // Writes into the list already held by feeds, so observers receive the same
                // ArrayList instance back with new contents.
                val allFeeds = (feeds.value ?: arrayListOf())
                if (message == ErrorCode.success()) {
                    if (refresh) {
                        allFeeds.clear()
                    }
                    allFeeds.addAll(data ?: emptyList())
                } else {
                    //load cache
                    lastRequestTime = feedRepository.loadCachedItems(lastRequestTime, allFeeds)
                }
                // hasMore changes only in initialize, so this flag reports whether the cache was
                // empty when the view model started.
                errorState.value = Pair(message, hasMore)
                // A refresh posts a page state with the full list size, for example (false, 20); a
                // load-more only posts that loading finished.
                if (!refresh) {
                    loadingState.value = false
                } else {
                    pageState.value = Pair(false, allFeeds.size)
                }

                feeds.value = allFeeds
                // Logged after every result, successful or not, together with the request's log
                // id.
                eventLog.logRefresh(refresh, request.logId)
            }
        })
    }

    fun getFeedTarget(targetId: String): String {
        return feedRepository.getLogId(targetId)
    }

    fun removeVibe(vibeId: String) {
        feedRepository.likeVibe(vibeId)
    }

    fun blockVibe(vibeId: String) {
        // A single id is wrapped in a one-element list for the repository call.
        feedRepository.dislikeVibes(listOf(vibeId))
    }
}
