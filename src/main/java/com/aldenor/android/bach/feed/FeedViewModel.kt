/*
 * Holds feed screen state as LiveData: cached feeds and channels loaded from FeedRepository, with
 * remote refreshes and pages added to them. loadLocalFeeds must be called first, since it sets the
 * current id and the logger that loadFeeds uses. The offset field tracks how far cached items have
 * been read; it is reset on refresh and advanced by each cache read. Only error callbacks are
 * handled here, and they write fallback data and result flags to the LiveData the view observes.
 */
package com.aldenor.android.bach.feed

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.MutableLiveData
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.repository.FeedRepository
import com.aldenor.android.common.BaseInfo
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler

class FeedViewModel : ViewModel() {

    private val logTag = "FeedViewModel"

    private val loadMoreResult : MutableLiveData<Boolean> = MutableLiveData()
    private val refreshResult : MutableLiveData<Pair<Boolean, Int>> = MutableLiveData()
    private val loadError: MutableLiveData<ErrorCode> = MutableLiveData()
    private val refreshError: MutableLiveData<ErrorCode> = MutableLiveData()
    private val allFeeds: MutableLiveData<ArrayList<BaseInfo>> = MutableLiveData()
    private val feedItems: MutableLiveData<ArrayList<ChannelEntity>> = MutableLiveData()

    private val repository = FeedRepository()

    private var loaded = false
    private var currentId = ""

    private var offset: Long = 0

    /**
     * This is lateinit, so the loadFeeds callback throws UninitializedPropertyAccessException if
     * loadLocalFeeds has not set it.
     */
    private lateinit var log: DataLogger

    fun getFeedItems(): MutableLiveData<ArrayList<ChannelEntity>> = feedItems

    fun getAllFeeds(): MutableLiveData<ArrayList<BaseInfo>> = allFeeds

    public fun getLoadMoreResult(): MutableLiveData<Boolean> {
        return loadMoreResult
    }

    public fun getRefreshResult(): MutableLiveData<Pair<Boolean, Int>> {
        return refreshResult
    }

    public fun getLoadError(): MutableLiveData<ErrorCode> {
        return loadError
    }

    public fun getRefreshError(): MutableLiveData<ErrorCode> {
        return refreshError
    }

    public fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    fun loadLocalFeeds(id: String, log: DataLogger) {
        this.log = log
        this.currentId = id
        val feeds = ArrayList<BaseInfo>()
        this.offset = repository.loadCachedBaseInfos(0, feeds, currentId)
        allFeeds.value = feeds
        loadCachedFeeds()
    }

    private fun loadCachedFeeds() {
        val feedChannels = repository.loadCachedChannels()
        feedItems.value = feedChannels
        loaded = true
    }

    fun fetchRemoteFeeds() {
        val currentItems = feedItems.value
        // Fetches when loaded is true or no channels are held. After a failed fetch clears loaded,
        // it retries only if feedItems is null or empty.
        if (loaded || ((currentItems == null) or currentItems.isNullOrEmpty()))
            repository.fetchFeedChannels()
                .addObserver(object : OrderedErrorHandler<ArrayList<ChannelEntity>>() {
                    override fun onError(data: ArrayList<ChannelEntity>?, e: ErrorCode) {
                        // The possibly null fallback data replaces feedItems.
                        feedItems.value = data
                        refreshError.value = e
                        setLoaded(false)
                    }
                })
    }

    public fun loadFeeds(refresh: Boolean) {
        val request = repository.fetchFeedList(refresh, currentId)
        request.addObserver(object : OrderedErrorHandler<List<BaseInfo>>() {
            override fun onError(data: List<BaseInfo>?, e: ErrorCode) {
                val currentList = allFeeds.value ?: arrayListOf()
                // A refresh starts from an empty list at offset 0, so a cache read after a refresh
                // begins at the first cached item.
                if (refresh) {
                    offset = 0
                    currentList.clear()
                }
                // Null data falls back to the cache, appended from the current offset; the
                // repository's return value advances the offset.
                if (data == null) {
                    // load cached
                    offset = repository.loadCachedBaseInfos(offset, currentList, currentId)
                } else {
                    currentList.addAll(data)
                }
                loadError.value = e
                // Load-more reports false; refresh reports false together with the new list size.
                if (!refresh)
                    loadMoreResult.value = false
                else
                    refreshResult.value = Pair(false, currentList.size)
                // Reassigning the same list still notifies observers.
                allFeeds.value = currentList
                log.logRefresh(refresh, request.logId)
            }
        })
    }

    fun getTargetKey(targetId: String): String {
        return repository.getChannelIdOf(targetId)
    }
}
