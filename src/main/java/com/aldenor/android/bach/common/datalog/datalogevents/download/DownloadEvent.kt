/*
 * Download log record with its event name fixed to "download"; the caller fills the fields before
 * logging.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.download

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent
import com.aldenor.android.common.router.GroupType

class DownloadEvent : BaseDataLogEvent() {
    override val event_name: String = "download"
    var position: String = ""
    var group_id: String = ""
    var from_group_id: String = ""
    var from_group_type: String = ""
    var track_quality: String = ""
    /**
     * Defaults to the track group label, so callers set it only for other group types.
     */
    var group_type: String = GroupType.Track.label
    var is_download_all: Int = 0
}
