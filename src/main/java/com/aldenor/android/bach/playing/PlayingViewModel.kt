/*
 * Marks and unmarks a track as a favorite optimistically. Each call first flips the collected flag
 * and count in the repository's track LiveData, saves the track through CommonDataManager, and
 * then sends the request. A success changes nothing more. A failure reverts the flag and count,
 * saves again and sets COLLECT_FAILED on errorType.
 */
package com.aldenor.android.bach.playing

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.common.repository.postUpdate
import com.aldenor.android.bach.common.repository.setOrPost
import com.aldenor.android.common.extensions.updateValue

class PlayingViewModel: ViewModel() {

    /**
     * Adding and removing both report failure with the same COLLECT_FAILED value, so an observer
     * cannot tell which one failed.
     */
    val errorType = MutableLiveData<ErrorType>()

    private val trackRepository = TrackRepository()

    enum class ErrorType {
        COLLECT_FAILED
    }

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * Example: a count of 5 shows 6 at once and goes back to 5 if the request fails.
     */
    fun addTracksToFavorite(track: Track) {
        // The local track is updated before the request; the error callback rolls it back
        trackRepository.getTrackLiveData(track.getTrackId()).updateValue {
            setCollected(true)
            setCountCollected(getCountCollected() + 1)
            CommonDataManager.saveTrack(this)
        }
        trackRepository.collectTrack(track.getTrackId())
            .subscribe({ }, {
                trackRepository.getTrackLiveData(track.getTrackId()).postUpdate {
                    setCollected(false)
                    setCountCollected(getCountCollected() - 1)
                    CommonDataManager.saveTrack(this)
                }
                errorType.setOrPost(ErrorType.COLLECT_FAILED)
            })
    }

    /**
     * Mirrors addTracksToFavorite: a count of 5 shows 4 at once and goes back to 5 on failure. The
     * single id is wrapped in a list because unCollectTracks takes a list.
     */
    fun removeTracksFavorite(track: Track) {
        trackRepository.getTrackLiveData(track.getTrackId()).updateValue {
            setCollected(false)
            setCountCollected(getCountCollected() - 1)
            CommonDataManager.saveTrack(this)
        }
        trackRepository.unCollectTracks(listOf(track.getTrackId()))
            .subscribe({ }, {
                trackRepository.getTrackLiveData(track.getTrackId()).postUpdate {
                    setCollected(true)
                    setCountCollected(getCountCollected() + 1)
                    CommonDataManager.saveTrack(this)
                }
                errorType.setOrPost(ErrorType.COLLECT_FAILED)
            })
    }
}
