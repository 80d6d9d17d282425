package com.aldenor.android.bach.playing

import android.arch.lifecycle.j
import android.arch.lifecycle.n
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.common.extensions.updateValue

class PlayingViewModel: n() {

    val errorType = j<ErrorType>()

    private val trackRepository = TrackRepository()

    /**
     * COLLECT_FAILED is the only error posted to errorType.
     */
    enum class ErrorType {
        COLLECT_FAILED
    }

    override fun a() {
        super.a()
    }

    /**
     * The collected flag and count (5 becomes 6) are changed and saved before collectTrack runs,
     * so the change shows at once.
     */
    fun addTracksToFavorite(track: Track) {
        // The local track is updated before the request; the error callback rolls it back
        trackRepository.getTrackLiveData(track.trackId).updateValue {
            isCollected = true
            countCollected = countCollected + 1
            CommonDataManager.saveTrackInfo(this)
        }
        trackRepository.collectTrack(track.trackId)
            .a({ }, {
                trackRepository.getTrackLiveData(track.trackId).updateValue {
                    isCollected = false
                    countCollected = countCollected - 1
                    CommonDataManager.saveTrackInfo(this)
                }
                errorType.a(ErrorType.COLLECT_FAILED)

                trackRepository.getTrackLiveData(track.trackId).updateValue {
                    isCollected = false
                    countCollected = countCollected - 1
                    CommonDataManager.saveTrackInfo(track)
                }
            })
    }

    /**
     * The state is cleared and the count dropped locally before the request; unCollectTracks takes
     * a list, here holding one id.
     */
    fun removeTracksFavorite(track: Track) {
        trackRepository.getTrackLiveData(track.trackId).updateValue {
            isCollected = false
            countCollected = countCollected - 1
            CommonDataManager.saveTrackInfo(track)
        }
        trackRepository.unCollectTracks(listOf(track.trackId))
            .a({ }, { })
    }
}
