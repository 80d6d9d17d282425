/*
 * Monitoring record for a failed playback load, carrying a status, error code, session, ids and an
 * ErrType that narrows the stage where loading failed.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.play

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

/**
 * 播放加载失败
 */
class PlayLoadingFailEvent : BaseDataLogEvent() {

    var status:Int = 0
    var errCode:Int = 0
    var session:String = ""
    var trackID:String? = ""
    var vid:String? = ""
    var errDesc:String? = ""
    var errType:ErrType = ErrType.unkown
    /**
     * Constant tag that cannot be reassigned, so every instance carries it.
     */
    val logType:String = "playMonitor"

    override val event_name: String
        get() = "play_loading_fail"

    enum class ErrType{
        playerInfo, //获取playerInfo时 失败
        playing, //播放时, 获取url时, 加载失败
        playback, //提交playback 错误
        unavailable, //歌曲不可播放
        unkown //未知的错误
    }
}
