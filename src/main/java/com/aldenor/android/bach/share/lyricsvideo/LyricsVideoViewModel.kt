/*
 * Holds the lyric video list for a track and the analytics event for sharing it. setup must run
 * first: it stores the track id, starts fetchLyrics, keeps the DataLogger and builds a
 * LyricsShareEvent with default fields. fetchLyrics posts whatever the repository returns into
 * lyricsLiveData for observers. logShareEvent sends the current shareEvent, which other code may
 * change before then, through that logger.
 */
package com.aldenor.android.bach.share.lyricsvideo

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.datalog.datalogevents.LyricsShareEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.share.LyricsPosterRepository
import com.aldenor.android.bach.share.model.LyricsPosterVideoWrapper
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.router.GroupType

class LyricsVideoViewModel: ViewModel() {
    private lateinit var mTrackId: String
    private val repository = LyricsPosterRepository()
    val lyricsLiveData = MutableLiveData<List<LyricsPosterVideoWrapper>>()
    private lateinit var mEventLog: DataLogger
    lateinit var shareEvent: LyricsShareEvent
    /**
     * mTrackId, mEventLog and shareEvent are lateinit, so calling fetchLyrics or logShareEvent
     * before this throws; fetchLyrics runs before mEventLog is set, which works only because it
     * does not use the logger.
     */
    fun setup(trackId: String, eventLog: DataLogger, position: String) {
        this.mTrackId = trackId
        this.fetchLyrics()
        this.mEventLog = eventLog
        this.shareEvent = LyricsShareEvent()
        shareEvent.from_group_id = this.mTrackId
        shareEvent.from_group_type = GroupType.Track.label
        shareEvent.status = "raw"
        shareEvent.position = position
        shareEvent.content_type = "video"
        shareEvent.lyrics_num = "1"
    }

    fun fetchLyrics() {
        repository.fetchVideos(mTrackId)
                .addObserver(object : OrderedErrorHandler<List<LyricsPosterVideoWrapper>>() {
                    // The result arrives through onError with data and errorCode; the data, which
                    // may be null, is posted to lyricsLiveData without looking at errorCode.
                    override fun onError(data: List<LyricsPosterVideoWrapper>?, errorCode: ErrorCode) {
                        lyricsLiveData.value = data
                    }
                })
    }

    fun logShareEvent() {
        mEventLog.logEvent(shareEvent)
    }
}
