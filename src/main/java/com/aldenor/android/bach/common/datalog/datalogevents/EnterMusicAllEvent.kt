/*
 * Logs entry into the full song list for the given group_id.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class EnterMusicAllEvent(// 歌曲ID
    val group_id: String
) : BaseDataLogEvent() {
    override val event_name: String = "enter_music_all"
}
