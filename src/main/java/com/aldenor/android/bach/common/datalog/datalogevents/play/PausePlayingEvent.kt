/*
 * Play event marking a pause, adding only its event name to PlayEvent.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.play

class PausePlayingEvent : PlayEvent() {
    override val event_name: String = "pause_playing"
}
