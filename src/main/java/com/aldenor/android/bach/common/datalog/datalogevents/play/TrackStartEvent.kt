package com.aldenor.android.bach.common.datalog.datalogevents.play

/**
 * Logged when a paused track plays again; fill fields through setAudioEventData.
 */
class TrackStartEvent : PlayEvent() {
    override val event_name: String = "track_start"
}
