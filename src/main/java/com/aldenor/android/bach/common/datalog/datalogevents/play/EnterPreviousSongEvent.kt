/*
 * Play event that adds nothing to PlayEvent except its event name.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.play

class EnterPreviousSongEvent : PlayEvent() {
    override val event_name: String = "enter_previous_song"
}
