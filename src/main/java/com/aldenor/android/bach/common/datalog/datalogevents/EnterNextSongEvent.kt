/*
 * Subclasses PlayEvent and overrides only the event name, enter_next_song.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

import com.aldenor.android.bach.common.datalog.datalogevents.play.PlayEvent

class EnterNextSongEvent : PlayEvent() {
    override val event_name: String = "enter_next_song"
}
