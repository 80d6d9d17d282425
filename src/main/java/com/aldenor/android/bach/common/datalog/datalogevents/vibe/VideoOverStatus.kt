/*
 * Lists the reasons a video stopped, each paired with a lowercase string value.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.vibe

enum class VideoOverStatus(val value: String) {
    Pause("pause"),
    Background("background"),
    Next("next"),
    Previous("previous"),
    Finished("finished"),
    Hide("hide")
}
