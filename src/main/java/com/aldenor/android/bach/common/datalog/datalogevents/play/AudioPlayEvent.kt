/*
 * Play-log event for the start of audio playback, with quality and a timestamp captured at
 * construction.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.play

import com.aldenor.android.bach.common.info.QUALITY

class AudioPlayEvent : PlayEvent() {
    override val event_name: String = "audio_play"
    var track_quality: String = QUALITY.higher.name
    var local_info: String = ""
    var local_timestamp: Long = System.currentTimeMillis()
}
