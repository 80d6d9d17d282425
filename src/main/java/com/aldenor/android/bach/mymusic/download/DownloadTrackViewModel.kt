/*
 * Keeps the list of downloaded tracks in LiveData for the screens, plus a vid-keyed map for
 * lookup. loadTracks fills both from the repository's cache, removeTracks and updateTrackState
 * edit the list and publish it again, and the forward button counter lives in StorageUtil.
 */
package com.aldenor.android.bach.mymusic.download

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.event.MediaErrorEvent
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.common.utils.StorageUtil
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler

class DownloadTrackViewModel : ViewModel() {
    val tracks: MutableLiveData<ArrayList<Track>> by lazy { MutableLiveData<ArrayList<Track>>() }
    /**
     * Keyed by vid; loadTracks adds or overwrites entries and only removeTracks deletes them.
     */
    private val trackMap = LinkedHashMap<String, Track>()
    private val repository = TrackRepository()

    companion object

    fun getTrackCount(): Int = tracks.value?.size ?: 0

    /**
     * Rows are kept only if their vid is still in the map, so [a, b, c] minus [b] becomes [a, c];
     * the downloads of the removed tracks are cancelled too.
     */
    fun removeTracks(items: List<Track>) {
         items.forEach {
             if (trackMap.containsKey(it.getVid())) trackMap.remove(it.getVid())
         }
        val newList = ArrayList<Track>()
        tracks.value?.forEach {
            if (trackMap.containsKey(it.getVid()))
                newList.add(it)
        }
        MediaManager.cancelTracks(items)
        tracks.value = newList
    }

    fun refreshTracks() {
        loadTracks()
    }

    fun loadTracks() {
        repository.loadCachedTracks().addObserver(object : OrderedErrorHandler<List<Track>>() {
            override fun onError(t: List<Track>?, message: ErrorCode) {
                // Only a success code publishes, as a copy of the loaded list; a null list changes
                // nothing.
                if (message == ErrorCode.success()) {
                    t?.forEach {
                        trackMap[it.getVid()] = it
                    }
                    t?.let { tracks.value = ArrayList(it) }
                }
            }
        })

    }

    fun getTrack(vid: String): Track? {
        trackMap[vid]?.let {
            return it
        } ?: run {
            return null
        }
    }

    fun shouldShowForwardButton(isAppear: Boolean): Boolean {
        val timeOfShowingForwardButton = StorageUtil.getObject("FORWARD_BTN_SHOW_TIME", Int::class.java) ?: 0

        // The counter rises only when isAppear is true: stored 0 or 1 returns true and stores one
        // more, stored 2 returns false, so at most two appearing calls get true.
        if (timeOfShowingForwardButton < 2 && isAppear) StorageUtil.putObject("FORWARD_BTN_SHOW_TIME", timeOfShowingForwardButton + 1)

        return timeOfShowingForwardButton < 2
    }

    fun disableForwardButton() {
        StorageUtil.putObject("FORWARD_BTN_SHOW_TIME", 2)
    }

    fun release() {
        repository.uploadLocalTracksWhenUpdate()
    }

    fun updateTrackState(event: MediaErrorEvent) {
        val data = tracks.value ?: ArrayList()
        var hasIndex = -1
        data.forEachIndexed { index, track ->
            if (event.media.vid == track.getVid()) hasIndex = index
        }

        // Status 0 drops the matching row (the last match if vids repeat); any other status adds
        // the track at the top when it is not yet listed. Assigning the edited list back to tracks
        // notifies observers.
        if (event.media.fileStatus == 0) {
            if (hasIndex >= 0) {
                data.removeAt(hasIndex)
                tracks.value = data
            }
        } else {
            if (hasIndex < 0) {
                val track = repository.getTrackById(event.media.mediaId)

                track?.let {
                    data.add(0, it)
                    tracks.value = data
                }
            }
        }

    }
}
