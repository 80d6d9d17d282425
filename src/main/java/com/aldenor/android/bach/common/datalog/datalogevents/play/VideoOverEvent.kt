/*
 * Event for a video that stops playing, holding the end status, the played share and time, and the
 * playing and source group. setAudioEventData fills the scene, source, action and network fields
 * from an AudioEventData.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.play

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent
import com.aldenor.android.bach.common.datalog.paramenum.FromPlayerEnum
import com.aldenor.android.bach.common.datalog.paramenum.NetWorkEnum
import com.aldenor.android.bach.common.datalog.paramenum.PlayActionTypeEnum
import com.aldenor.android.common.router.GroupType

class VideoOverEvent : BaseDataLogEvent() {

    //playObject
    var from_group_type: String = ""
    var from_group_id: String = ""
    var track_id: String = ""
    var group_type: GroupType = GroupType.Track
    var group_id: String = ""

    var video_over_status:VideoOverStatus = VideoOverStatus.finished //视频结束状态

    var duration_pct:Float = 0f //视频播放百分比

    var duration: Long = 0 //视频播放持续时间

    var play_action_type:PlayActionTypeEnum = PlayActionTypeEnum.click_page //播放方式

    var net_type:String = NetWorkEnum.wifi.name


    override val event_name: String
        get() = "video_over"

    /**
     * Captured when the object is constructed, not when it is sent.
     */
    var local_timestamp: Long = System.currentTimeMillis()


    enum class VideoOverStatus{
        background,
        off,
        finished,
        hide,//hide 不显示的
        pause,//pause 暂停
        next,//next 下一首
        previous,//previous 前一首
        shift,//shift 转换
        unkown
    }


    /**
     * Returns this as BaseDataLogEvent for chaining. group_id keeps its value because the audio
     * group_id goes to track_id, and video_over_status, the durations and is_background are not
     * touched.
     */
    fun setAudioEventData(audioEventData: AudioEventData): BaseDataLogEvent {
        scene_name = audioEventData.scene_name
        from_page = audioEventData.from_page
        from_group_id = audioEventData.from_group_id
        from_group_type = audioEventData.from_group_type
        // Turns the boolean into the FromPlayerEnum YES or NO value stored in the inherited
        // from_player_tab.
        from_player_tab = if (audioEventData.fromPlayer) FromPlayerEnum.YES.value else FromPlayerEnum.NO.value

        track_id = audioEventData.group_id
        play_action_type = audioEventData.play_action_type
        net_type = audioEventData.net_type
        request_id = audioEventData.requestId

        return this
    }
}
