/*
 * Monitoring event recording how long playback took to load, keyed by session and by track or
 * video id, with logType fixed as playMonitor.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.play

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class PlayLoadingTimeEvent : BaseDataLogEvent() {
    override val event_name: String = "play_loading_time"
    val logType = "playMonitor"
    // 播放session
    var session: String = ""
    // 播放的资源版权id
    var trackID: String? = ""
    // mv视频id
    var vid: String? = ""

    // 状态
    var status: Int = 0
    // loading时长，单位：毫秒
    var value: Long = 0
}
