/*
 * Holds the daily mix state for one channel: channel info, the track list, a loading flag and the
 * last error, all as LiveData observed by DailyMixAdapter. Tracks come from FeedRepository either
 * by a fetch, with cached tracks as a fallback when no data arrives, or straight from the cache in
 * shuffled order. setup must be called before loadTracks, since it assigns the lateinit logger and
 * the channel id used by every request.
 */
package com.aldenor.android.bach.feed.channel.dailymix

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.MutableLiveData
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.FeedRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import java.util.ArrayList

class DailyMixViewModel : ViewModel() {
    private val repository = FeedRepository()
    val tracksLiveData = MutableLiveData<ArrayList<Track>>()
    var mixLiveData = MutableLiveData<ChannelEntity>()
        private set
    val loadingLiveData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<ErrorCode>()
    private var channelId = ""
    /**
     * Holds the token returned by the most recent cache read that set it, kept as a string.
     */
    private var cursor = ""
    private lateinit var log: DataLogger

    fun setup(channelId: String, log: DataLogger) {
        this.channelId = channelId
        // The repository's LiveData replaces the initial instance, so observers registered before
        // setup would not see its updates.
        mixLiveData = repository.observeChannel(channelId)
        // Channel info is fetched when nothing is cached, or when the cached entity's channelId is
        // null or empty.
        if (mixLiveData.value != null) {
            if (mixLiveData.value!!.channelId.isNullOrEmpty()) {
                fetchMix()
            }
        } else {
            fetchMix()
        }
        this.log = log
    }

    fun loadTracks(shouldRefresh: Boolean) {
        loadingLiveData.value = true
        repository.fetchDailyMix(shouldRefresh, channelId)
                .addObserver(object : OrderedErrorHandler<List<Track>>() {
                    override fun onError(data: List<Track>?, message: ErrorCode) {
                        loadingLiveData.value = false
                        errorLiveData.value = message
                        // The handler receives both the data and an ErrorCode; the adapter toasts
                        // only non-success codes.
                        log.logRefresh(true, repository.logId)
                        val list = arrayListOf<Track>()
                        // With no data, tracks are read from the cache starting at 0L and that
                        // call's return becomes the cursor; otherwise the received data is
                        // published as it is.
                        if (data == null) {
                            cursor = repository.loadCachedTracks(0L, list, channelId).toString()
                        } else {
                            list.addAll(data)
                        }
                        tracksLiveData.value = list
                    }
                })
    }

    fun loadMore() {
        val list = arrayListOf<Track>()
        val cachedToken = repository.loadCachedTracks(0L, list, channelId).toString()
        // An empty cache publishes nothing and leaves cursor unchanged, so the adapter keeps its
        // current list.
        if (list.isNotEmpty()) {
            cursor = cachedToken
            list.shuffle()
            tracksLiveData.value = list
        }
    }

    fun getTrackUrl(trackId: String): String {
        // Returns the repository's channel id for the track; callers use it as the requestId in
        // event data.
        return repository.getChannelIdOf(trackId)
    }

    private fun fetchMix() {
        repository.fetchChannelInfo(channelId).addObserver(object : OrderedErrorHandler<ChannelEntity>() {
            override fun onError(result: ChannelEntity?, message: ErrorCode) {
                // Ignore results that belong to another channel
                if (result != null && result.channelId == channelId) {
                    mixLiveData.value = result
                }
            }
        })
    }
}
