/*
 * Loads one user's collected tracks and removes tracks from that collection. loadFavorites
 * replaces the tracks LiveData with the repository's, so getTracks must be called after it to
 * observe real data; deleteTracks uncollects by id and, on success, posts the remaining tracks
 * back into that same LiveData.
 */
package com.aldenor.android.bach.mymusic

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.repository.MyMusicRepository
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.common.repository.UserRepository

class FavoriteTrackViewModel : ViewModel() {

    private var favoriteLiveData: MutableLiveData<User>? = null

    private val favoriteRepository = UserRepository()

    private val collectRepository = MyMusicRepository()

    private val trackRepository = TrackRepository()

    private var uid = "0"

    fun getTracks(): MutableLiveData<ArrayList<Track>> {
        return tracks
    }

    private var tracks = MutableLiveData<ArrayList<Track>>()

    fun loadFavorites(uid: String) {
        this.uid = uid
        favoriteLiveData = favoriteRepository.loadUserLiveData(uid)
        // Replaces the reference rather than the value, so observers added to an earlier getTracks
        // result see nothing from the repository.
        tracks = collectRepository.getTracks(uid)
    }

    fun deleteTracks(deleteTracks: Collection<Track>) {
        val trackIds = arrayListOf<String>()
        for (track in deleteTracks) {
            trackIds.add(track.getTrackId())
        }

        trackRepository.unCollectTracks(trackIds).subscribe({
            // Keep only the tracks that are not among the deleted ones
            val array = ArrayList<Track>()
            tracks.value?.forEach { track ->
                deleteTracks.firstOrNull { it.getTrackId() == track.getTrackId() }?.run { } ?: array.add(track)
            }
            // postValue may be called from any thread, unlike assigning value; the error callback
            // is empty, so a failed uncollect leaves the list as it was.
            tracks.postValue(array)
        }, {})
    }
}
