/*
 * Fetches artists and recommended tracks through TasteBuilderRepository and exposes each result as
 * LiveData for observers. Each load registers an OrderedErrorHandler on its request, and that
 * handler's onError callback is where the data and the error code are written out. Recommended
 * tracks are routed by RecommendTrackType, so hot hits and taste-builder results go to separate
 * LiveData and separate fields that keep the request's logId.
 */
package com.aldenor.android.bach.tastebuilder

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.ListUtil
import com.aldenor.android.bach.tastebuilder.net.BoostArtist
import com.aldenor.android.bach.tastebuilder.net.TasteBuilderRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler

class TasteBuilderViewModel : ViewModel() {
    val artistsData: MutableLiveData<ArrayList<BoostArtist>> = MutableLiveData()
    val networkErrorData: MutableLiveData<Boolean> = MutableLiveData()
    val tasteTracks: MutableLiveData<ArrayList<Track>> = MutableLiveData()
    val hotTracks: MutableLiveData<ArrayList<Track>> = MutableLiveData()
    val emptyTracksData: MutableLiveData<Boolean> = MutableLiveData()

    private val repository = TasteBuilderRepository()

    var hotHitsRequestId: String? = null
    var tasteBuilderRequestId: String? = null

    fun loadArtists() {
        val request = repository.fetchArtists()
        request.addObserver(object : com.aldenor.android.common.arch.OrderedErrorHandler<ArrayList<BoostArtist>>() {
            // This callback gets both the data, possibly null, and an error code; the artist list
            // is posted as received, and networkErrorData is true only when the code equals
            // ErrorCode.networkError().
            override fun onError(t: ArrayList<BoostArtist>?, error: ErrorCode) {
                artistsData.value = t
                networkErrorData.value = error == ErrorCode.networkError()
            }
        })
    }

    fun loadRecommendTracks(type: RecommendTrackType, artistIds: List<String>) {
        val request = repository.fetchRecommendTracks(artistIds)
        request.addObserver(object : OrderedErrorHandler<ArrayList<Track>>() {
            override fun onError(t: ArrayList<Track>?, error: ErrorCode) {
                when (type) {
                    RecommendTrackType.HOT_HITS -> {
                        // The logId is stored before the value is set, so an active observer
                        // reacting to hotTracks can already read hotHitsRequestId.
                        hotHitsRequestId = request.logId
                        hotTracks.value = t
                    }
                    RecommendTrackType.TASTE_BUILDER -> {
                        tasteBuilderRequestId = request.logId
                        // emptyTracksData is posted only for TASTE_BUILDER, and only when the
                        // result is null or empty; tracks are posted otherwise.
                        if (ListUtil.isNullOrEmpty(t)) {
                            emptyTracksData.value = false
                        } else {
                            tasteTracks.value = t
                        }
                    }
                }
            }
        })
    }

    enum class RecommendTrackType {
        HOT_HITS, TASTE_BUILDER
    }

    /**
     * Marker rows for the skip and title entries; because the id has a default value, each
     * instance equals any other of its type.
     */
    data class TasteBuilderSkipBean(val id: String = "")

    data class TasteBuilderTitleBean(val id: String = "")
}
