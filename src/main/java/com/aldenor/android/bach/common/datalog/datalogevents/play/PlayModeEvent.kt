/*
 * Records a switch of a playback mode, by default the video_status mode turned on, together with
 * the current and source group.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.play

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent
import com.aldenor.android.common.router.GroupType

class PlayModeEvent : BaseDataLogEvent() {

    override val event_name: String
        get() = "play_mode"

    var mode_type: String = "video_status" // 模式类型

    var mode_status:String = ModeStatus.on.name // 模式开关

    var is_background:Int = 0 //是否处于后台状态

    var from_group_id:String = ""

    var from_group_type:String = ""

    var group_id:String = ""

    var group_type:String = GroupType.Track.label


    enum class ModeStatus{
        on,  //开启
        off //关闭
    }

    /**
     * Runs after the base constructor, so each instance reports page player_service unless it is
     * reassigned later.
     */
    init {
        this.page = "player_service"
    }
}
