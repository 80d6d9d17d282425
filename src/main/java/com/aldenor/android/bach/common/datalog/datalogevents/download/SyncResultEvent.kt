/*
 * Outcome recorded after local audio sync; by default it reports no local tracks found with a song
 * count of zero.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.download

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

// 本地音频同步完毕后的数据
class SyncResultEvent : BaseDataLogEvent() {
    override val event_name: String = "sync_result"
    var sync_status: String = SyncStatusEnum.no_local_tracks_found.name
    var songs_num: Int = 0
}
