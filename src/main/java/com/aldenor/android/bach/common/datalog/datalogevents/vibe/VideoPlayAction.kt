package com.aldenor.android.bach.common.datalog.datalogevents.vibe

/**
 * Lists how video playback started, each constant with a string value.
 */
enum class VideoPlayAction(val value: String) {
    AutoPlay("auto_play"),
    ClickPage("click_page"),
    Background("foreground"),
    Next("click_next_or_previous"),
    Show("show"),
}
