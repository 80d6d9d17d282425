/*
 * Holds the state of a channel's feed page as LiveData: paged items, loading and refresh flags,
 * errors, and album or playlist detail. initChannel must come first; it sets the channel id and
 * logger and fills the list from the local cache. fetchFeed then requests pages from
 * FeedRepository and merges each batch into the current list, skipping ids already shown. When a
 * request returns nothing and the list is empty, it falls back to the next cached page. The cursor
 * field tracks the read position in the local cache and tells whether the first page is still
 * showing.
 */
package com.aldenor.android.bach.feed.channel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.repository.AlbumRepository
import com.aldenor.android.bach.common.repository.FeedRepository
import com.aldenor.android.bach.common.repository.PlaylistRepository
import com.aldenor.android.common.BaseInfo
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.arch.ValueResource

class RecommendFeedViewModel : ViewModel() {
    private val feedRepository = FeedRepository()
    private val detailRepository = AlbumRepository()
    private val channelListRepository = PlaylistRepository()

    val loadMoreState = MutableLiveData<Boolean>()
    val refreshState = MutableLiveData<Boolean>()
    val emptyState = MutableLiveData<Boolean>()
    val loadingState = MutableLiveData<Boolean>()
    val errorCode = MutableLiveData<ErrorCode>()
    val feedCount = MutableLiveData<Int>()

    /**
     * Replaced by initChannel, so observers must attach after that call to see channel updates.
     */
    var feedChannel: MutableLiveData<ChannelEntity> = MutableLiveData()
        private set

    val albumDetail = MutableLiveData<Album>()
    val playlistDetail = MutableLiveData<PlaylistEntity>()

    val feedItems = MutableLiveData<ArrayList<BaseInfo>>()

    private var channelId: String = ""
    /**
     * fetchFeed's callback logs through this lateinit field, so fetchFeed must not run before
     * initChannel.
     */
    private lateinit var eventLog: DataLogger

    /**
     * Size of a full page. A refresh batch at least this long replaces the list instead of being
     * put in front of it.
     */
    private val pageSize = 12

    /**
     * Ids of the items in feedItems, used to drop duplicates across pages and refreshes; cleared
     * together with the list.
     */
    private val loadedIds = HashSet<String>()

    fun initChannel(id: String, log: DataLogger) {
        this.eventLog = log
        this.channelId = id
        this.feedChannel = feedRepository.observeChannel(channelId)
        loadFirstPage()
    }

    /**
     * Reads the cached page that starts at position 0 and keeps the cursor it returns for later
     * cache reads. Ids are recorded so that network batches don't repeat these items.
     */
    private fun loadFirstPage() {
        val result = arrayListOf<BaseInfo>()
        cursor = feedRepository.loadCachedBaseInfos(0L, result, channelId, pageSize)

        result.forEach { loadedIds.add(it.getInfoId()) }
        feedItems.value = result
    }

    fun fetchFeed(refresh: Boolean) {
        // Any request is dropped while a load-more is in flight, including a refresh; a refresh in
        // flight does not block another.
        if (loadMoreState.value == true) return
        if (refresh) {
            // The full loading indicator is raised only while the cache cursor is still at 0.
            if (isFirstPage()) loadingState.value = true
            refreshState.value = true
        } else {
            loadMoreState.value = true
        }

        val request = feedRepository.fetchFeedList(refresh, channelId)
        request.addObserver(object : OrderedErrorHandler<List<BaseInfo>>() {
            override fun onError(data: List<BaseInfo>?, code: ErrorCode) {
                // Clears the flag raised for this kind of request and publishes the error code.
                if (isFirstPage()) loadingState.value = false

                errorCount++
                errorCode.value = code
                if (!refresh) {
                    loadMoreState.value = false
                } else {
                    refreshState.value = false
                }

                val currentItems: ArrayList<BaseInfo> = feedItems.value ?: arrayListOf()
                // A non-empty response is used as is. An empty response with items already on
                // screen leaves the list alone and only flags empty. With nothing on screen, the
                // next cached page is read from cursor, which also advances the cursor.
                val feedResult = when {
                    data.isNullOrEmpty().not() -> data
                    currentItems.isNotEmpty() -> data
                    else -> {
                        val cachedItems = arrayListOf<BaseInfo>()
                        cursor = feedRepository.loadCachedBaseInfos(cursor, cachedItems, channelId)
                        cachedItems
                    }
                }

                if (feedResult.isNullOrEmpty().not()) {
                    val items: ArrayList<BaseInfo> = feedItems.value ?: arrayListOf()
                    var deprecated = true
                    // A refresh of at least pageSize (12) items is treated as a new first page:
                    // cursor, list and seen ids are reset and the batch is appended. A shorter
                    // refresh is inserted in front, and load-more batches are appended.
                    if (refresh) {
                        if ((feedResult?.size ?: 0) < pageSize) {
                            // a refresh shorter than a page is put in front of the current items
                            deprecated = false
                        } else {
                            cursor = 0
                            items.clear()
                            loadedIds.clear()
                            deprecated = true
                        }
                    }

                    var front = 0
                    // Example: with list [A, B], a short refresh [C, A, D] gives [C, D, A, B]; A
                    // is skipped as already loaded.
                    feedResult?.forEach { item ->
                        if (!loadedIds.contains(item.getInfoId())) {
                            loadedIds.add(item.getInfoId())
                            // The batch goes ahead of the old items in its own order.
                            if (deprecated) items.add(item) else items.add(front++, item)
                        }
                    }

                    // Counts the whole batch, duplicates included, not the number of items
                    // actually added.
                    feedCount.value = feedResult?.size ?: 0
                    // items is usually the same list object feedItems already held, changed in
                    // place; setting it again is what notifies observers.
                    feedItems.value = items
                    emptyState.value = false
                } else {
                    emptyState.value = true
                }
                // Logged on every callback, whether or not anything was added.
                eventLog.logRefresh(refresh, request.logId)
            }
        })
    }

    /**
     * Clears loading and posts whatever album came back, which may be null, along with the error
     * code.
     */
    fun loadAlbumDetail(id: String) {
        loadingState.value = true
        detailRepository.fetchAlbumDetail(id).addObserver(object : OrderedErrorHandler<Album>() {
            override fun onError(data: Album?, code: ErrorCode) {
                loadingState.value = false
                errorCode.value = code
                albumDetail.value = data
            }
        })
    }

    fun loadPlaylistDetail(id: String) {
        loadingState.value = true
        // Unwraps the resource, so playlistDetail receives the entity or null.
        channelListRepository.fetchPlaylistDetail(id, "", true).addObserver(object : OrderedErrorHandler<ValueResource<PlaylistEntity?>>() {
            override fun onError(data: ValueResource<PlaylistEntity?>?, code: ErrorCode) {
                errorCode.value = code
                loadingState.value = false
                playlistDetail.value = data?.data
            }
        })
    }

    /**
     * Maps an item id to the channel id used to tag its logs.
     */
    fun getLogTag(targetId: String): String = feedRepository.getChannelIdOf(targetId)

    /**
     * Read position in the local cache. 0 counts as the first page, and a refresh that returns a
     * full page sets it back to 0.
     */
    private var cursor: Long = 0 // cursor of local database
    fun isFirstPage(): Boolean = cursor == 0L

    private var errorCount = 0L
}
