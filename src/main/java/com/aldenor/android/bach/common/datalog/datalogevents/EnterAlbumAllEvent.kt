/*
 * Logs entry into the album list for the given group_id.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class EnterAlbumAllEvent(// 专辑ID
    val group_id: String
) : BaseDataLogEvent() {
    override val event_name: String = "enter_album_all"
}
