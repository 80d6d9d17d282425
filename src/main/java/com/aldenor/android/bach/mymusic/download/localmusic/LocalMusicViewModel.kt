/*
 * Holds the local-music track list and scan state as LiveData for the screen. scanLocalTracks
 * publishes the device scan and uploads it when its hash changed, and loadTracksSince appends
 * tracks newer than scanTimestamp. removeTracks edits the same list and reposts it. Observers
 * therefore always see one shared ArrayList instance.
 */
package com.aldenor.android.bach.mymusic.download.localmusic

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.bytedance.common.utility.Logger

class LocalMusicViewModel : ViewModel() {

    private val isScanningLive : MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    /**
     * Exposes the mutable LiveData itself, so callers can also set values on it.
     */
    val isScanning
        get() = isScanningLive
    private val tracksLive : MutableLiveData<ArrayList<Track>> by lazy { MutableLiveData<ArrayList<Track>>() }
    val tracks
        get() = tracksLive
    private var trackCount = 0
    private val repository = TrackRepository()
    /**
     * Starts at construction time, so loadTracksSince first asks for tracks since this ViewModel
     * was created unless setScanTimestamp changes it.
     */
    private var scanTimestamp = System.currentTimeMillis()

    fun setTrackCount(count: Int) {
        trackCount = count
    }

    fun setScanTimestamp(timestamp: Long) {
        scanTimestamp = timestamp
    }

    fun getScanTimestamp(): Long {
        return scanTimestamp
    }

    fun scanLocalTracks() {
        // The flag goes back to false only inside the callback, so it stays true until the scan
        // reports.
        isScanning.value = true
        repository.scanDeviceMusic()
            .addObserver(object : OrderedErrorHandler<List<Track>>() {
                // The scanned list arrives as the error argument; a null list only clears the
                // scanning flag.
                override fun onError(error: List<Track>?, code: ErrorCode) {
                    isScanning.value = false
                    error?.let {
                        // Publishing a copy keeps the repository's list separate from the one
                        // removeTracks later edits.
                        tracks.value = ArrayList(error)
                        setTrackCount(it.size)
                    }
                    error?.let {
                        // Upload the scanned list only when it differs from the last uploaded one
                        val tag = it.hashCode()
                        if (repository.getUploadLocalTag() != tag) {
                            repository.uploadLocalTracks(error, "", null)
                                    .subscribe({
                                        Logger.d("upload_track", "upload local tracks success")
                                    }, {
                                        Logger.e("upload_track", "upload local tracks error")
                                    })
                            // The tag is stored straight after subscribing, before the upload's
                            // result is known.
                            repository.setUploadLocalTag(tag)
                        }
                    }
                }
            })
    }

    fun isEmpty(): Boolean {
        // No list published yet counts as empty.
        return tracks.value?.isEmpty() ?: true
    }

    fun removeTracks(items: Collection<Track>) {
        val tracks = tracks.value
        // Tracks are removed from the published list in place; if nothing was published, only the
        // repository deletion runs.
        items.forEach { track -> tracks?.remove(track) }
        repository.deleteTracks(items)
        // The same instance is set again so observers are notified of the removal.
        this.tracks.value = tracks
    }

    fun loadTracksSince() {
        val loadTracks = repository.loadLocalTracks(scanTimestamp)
        loadTracks
            .addObserver(object : OrderedErrorHandler<List<Track>>(){
            override fun onError(error: List<Track>?, code: ErrorCode) {
                // Keep the oldest modify time as the point to load from next time
                error?.let {
                    for (track in it) {
                            // For example, with scanTimestamp 1000 and tracks modified at 900 and
                            // 1200, scanTimestamp becomes 900.
                            if (track.getModifyTime() < scanTimestamp) {
                                scanTimestamp = track.getModifyTime()
                            }
                        }
                    }
                    // New tracks are appended to the current list, or to a fresh list if none was
                    // published.
                    val exist = tracks.value ?: ArrayList()
                    trackCount = exist.size
                    error?.let { exist.addAll(it) }
                    tracks.value = exist
                }
            })
    }
}
