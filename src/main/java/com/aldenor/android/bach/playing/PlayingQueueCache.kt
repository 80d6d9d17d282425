/*
 * Process-wide holder of the playing queue that saves every track it accepts through
 * TrackRepository.saveTrackInfo. setPlayingList replaces the list with a copy, while appendTracks
 * creates the list on first use and adds to it. The methods that save tracks are synchronized on
 * the object; clearPlayingList is not.
 */
package com.aldenor.android.bach.playing

import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.playing.service.PlayerController

object PlayingQueueCache {
    var playingList: ArrayList<Track>? = null
        private set
    var pendingList: ArrayList<Track>? = null
    var backupList: ArrayList<Track>? = null
    val sharedList = arrayListOf<Track>()

    private val trackRepository = TrackRepository()

    @Synchronized
    fun insertTrack(track: Track): Int {
        val index = PlayerController.instance.indexOfTrack(track)
        trackRepository.saveTrackInfo(track)
        return index
    }

    fun clearPlayingList() {
        playingList = null
    }

    @Synchronized
    fun setPlayingList(list: List<Track>?) {
        val trackList = ArrayList<Track>()
        // Null or empty input leaves the current list and saved tracks untouched.
        if (list != null && !list.isEmpty()) {
            trackList.addAll(list)
            for (track in trackList) {
                trackRepository.saveTrackInfo(track)
            }

            playingList = trackList
        }
    }

    @Synchronized
    fun appendTracks(trackList: List<Track>?) {
        if (playingList == null) {
            playingList = ArrayList()
        }

        trackList?.forEach {
            trackRepository.saveTrackInfo(it)
            playingList?.add(it)
        }
    }
}
