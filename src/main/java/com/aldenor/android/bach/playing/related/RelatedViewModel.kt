/*
 * Loads the related feed for a track through RelatedInfoRepository and publishes it on
 * relatedInfo, with loading and errorCode as side channels. The two lookups pass straight through
 * to the repository's findReason, one with an id and one without.
 */
package com.aldenor.android.bach.playing.related

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.repository.RelatedInfoRepository
import com.aldenor.android.bach.common.repository.RelatedInfoRepository.FeedResult
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler

class RelatedViewModel : ViewModel() {
    val loading = MutableLiveData<Boolean>()
    val relatedInfo = MutableLiveData<FeedResult>()
    val errorCode = MutableLiveData<ErrorCode>()

    private val repository = RelatedInfoRepository()

    /**
     * An empty id skips the repository and posts an empty FeedResult at once. Otherwise the
     * request's handler clears loading, sets errorCode and posts the returned data; that data may
     * be null, and the presenter then treats it as no network.
     */
    fun loadRelated(trackId: String) {
        loading.value = true
        if (trackId.isEmpty()) {
            loading.value = false
            relatedInfo.value = FeedResult()
        } else {
            repository.requestRelatedInfo(trackId)
                    .addObserver(object : OrderedErrorHandler<FeedResult>() {
                        override fun onError(data: FeedResult?, error: ErrorCode) {
                            loading.value = false
                            errorCode.value = error
                            relatedInfo.value = data
                        }
                    })
        }
    }

    fun getImageUrl(id: String): String? {
        return repository.findReason(id)
    }

    fun getCachedRelatedKey(): String? {
        return repository.findReason()
    }
}
