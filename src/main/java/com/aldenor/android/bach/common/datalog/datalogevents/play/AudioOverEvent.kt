/*
 * Play-log event for the end of audio playback, carrying how much was played, for how long, and
 * the track quality.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.play

import com.aldenor.android.bach.common.info.QUALITY

class AudioOverEvent : PlayEvent() {
    override val event_name: String = "audio_over"
    // 播放比例：`01 ~ 1.0`，数值越高表示播放越多
    var duration_pct: Float = 0F
    // 歌曲播放的时长，单位是毫秒
    var duration: Long = 0
    var audio_over_status: String? = null
    var track_quality: String = QUALITY.higher.name
    var local_info: String = ""
    /**
     * Captured once when the object is constructed, in epoch milliseconds.
     */
    var local_timestamp: Long = System.currentTimeMillis()
}
