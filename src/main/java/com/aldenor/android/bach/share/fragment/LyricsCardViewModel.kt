/*
 * Holds the state of a lyrics share card: which sentences are picked, which tag and image position
 * is selected, the tag list, the background images per tag, and a share event that is filled in
 * for logging. setup must run first, because it sets the lateinit logger, track id and share event
 * that loadTrackImages, logShareEvent and selectImage read. Repository results arrive through
 * observer callbacks and are written into LiveData fields for the UI to observe. selectImage
 * records each pick twice: in selectedPosition and targetImageUrl for the UI, and in the event
 * fields for the later log call.
 */
package com.aldenor.android.bach.share.fragment

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.support.v4.util.ArrayMap
import com.aldenor.android.bach.common.datalog.datalogevents.LyricsShareEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.share.LyricsPosterRepository
import com.aldenor.android.bach.share.model.LyricsPosterImage
import com.aldenor.android.bach.share.model.LyricsPosterTag
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.SceneState

class LyricsCardViewModel: ViewModel() {
    companion object
    private val repository = LyricsPosterRepository()

    /**
     * Set only by setup; any read before it throws UninitializedPropertyAccessException.
     */
    private lateinit var eventLog: DataLogger
    private lateinit var mTrackId: String
    lateinit var shareEvent: LyricsShareEvent
    val targetImageUrl = MutableLiveData<String>()

    /**
     * One entry per lyric sentence, true where that sentence is included.
     */
    val selectedFlags = MutableLiveData<Array<Boolean>>()
    val lyricsNum = MutableLiveData<Int>()
    /**
     * Holds [tagIndex, imagePosition] in adapter positions.
     */
    val selectedPosition = MutableLiveData<Array<Int>>()
    val tags = MutableLiveData<List<LyricsPosterTag>>()
    /**
     * Keyed by tag id; tag loads and track loads write into the same map, so the later result for
     * an id replaces the earlier one.
     */
    val imageMap = MutableLiveData<MutableMap<String, List<LyricsPosterImage>>>()

    fun setup(sceneData: SceneState, trackId: String, sentences: ArrayList<String>, selectedIndex: Int, eventLog: DataLogger) {
        this.eventLog = eventLog
        this.shareEvent = LyricsShareEvent().apply { status = "raw" }

        this.mTrackId = trackId

        // selectedIndex must lie in 0 until sentences.size. For example, 5 sentences with index 2
        // give [false, false, true, false, false].
        val flags = Array(sentences.size, { _ -> false })
        flags[selectedIndex] = true
        lyricsNum.value = 1
        selectedFlags.value = flags
        // Default pick is tag 0, position 1, the same fallback the image adapter uses when it has
        // no selection.
        selectedPosition.value = arrayOf(0, 1)
        imageMap.value = ArrayMap()
        loadTags()
    }

    fun loadTags() {
        repository.fetchTags().addObserver(object : OrderedErrorHandler<List<LyricsPosterTag>>() {
            override fun onError(data: List<LyricsPosterTag>?, error: ErrorCode) {
                // Stores whatever the callback delivers, null included.
                tags.value = data
            }
        })
    }

    fun loadTagImages(tagId: String) {
        repository.fetchBackgrounds(tagId).addObserver(object : OrderedErrorHandler<List<LyricsPosterImage>>() {
            override fun onError(data: List<LyricsPosterImage>?, error: ErrorCode) {
                if (data == null) return
                // The same map is changed and set again; setValue notifies observers even when the
                // instance is unchanged.
                val map = imageMap.value ?: ArrayMap<String, List<LyricsPosterImage>>()
                map.put(tagId, data)
                imageMap.value = map
            }
        })
    }

    fun loadTrackImages(tagId: String) {
        repository.fetchTrackBackgrounds(tagId, mTrackId).addObserver(
                object : OrderedErrorHandler<List<LyricsPosterImage>>() {

                    override fun onError(data: List<LyricsPosterImage>?, error: ErrorCode) {
                        if (data == null) return
                        val map = imageMap.value ?: ArrayMap<String, List<LyricsPosterImage>>()
                        map.put(tagId, data)
                        imageMap.value = map
                    }
                }
        )
    }

    fun logShareEvent() {
        shareEvent.from_group_id = mTrackId
        shareEvent.from_group_type = GroupType.Track.label
        // If lyricsNum is unset this logs the string "null".
        shareEvent.lyrics_num = lyricsNum.value.toString()
        eventLog.logEvent(shareEvent)
    }

    fun selectImage(tagIndex: Int, imagePosition: Int, backgroundImageId: String, targetImageUrl: String) {
        // Tag 0 at position 2 is logged as "album" with an empty id; every other pick is logged as
        // "recommend" with the image id.
        if (tagIndex == 0 && imagePosition == 2){
            shareEvent.background_type = "album"
            shareEvent.background_id = ""
        } else {
            shareEvent.background_type = "recommend"
            shareEvent.background_id = backgroundImageId
        }
        // Skipped until tags load; a tagIndex outside the list throws.
        tags.value?.let { shareEvent.background_tag = it.get(tagIndex).name }
        shareEvent.background_position = imagePosition.toString()
        selectedPosition.value = arrayOf(tagIndex, imagePosition)
        this.targetImageUrl.value = targetImageUrl
    }

}
