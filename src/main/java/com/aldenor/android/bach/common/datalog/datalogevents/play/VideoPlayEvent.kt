/*
 * Log event for starting video playback. It extends BaseDataLogEvent directly rather than
 * PlayEvent, so it declares its own source and network fields. Its own setAudioEventData copies
 * only part of the shared context.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.play

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent
import com.aldenor.android.bach.common.datalog.paramenum.FromPlayerEnum
import com.aldenor.android.bach.common.datalog.paramenum.NetWorkEnum
import com.aldenor.android.bach.common.datalog.paramenum.PlayActionTypeEnum
import com.aldenor.android.common.router.GroupType

class VideoPlayEvent : BaseDataLogEvent() {
    override val event_name: String = "video_play"
    var from_group_id: String = ""
    var from_group_type: String = ""
    var track_id: String = ""
    var group_id: String = ""
    /**
     * Holds the GroupType value itself, whereas RequestResultEvent stores the label string.
     */
    var group_type: GroupType = GroupType.Track
    var play_action_type: PlayActionTypeEnum = PlayActionTypeEnum.click_page
    var net_type: String = NetWorkEnum.wifi.name
    var local_timestamp: Long = System.currentTimeMillis()

    /**
     * Copies the shared context from AudioEventData and returns this instance. The data's group_id
     * goes into track_id, and this event's group_id and group_type are left untouched.
     */
    fun setAudioEventData(audioEventData: AudioEventData): BaseDataLogEvent {
        return this.apply {
            scene_name = audioEventData.scene_name
            from_page = audioEventData.from_page
            from_group_id = audioEventData.from_group_id
            from_group_type = audioEventData.from_group_type
            from_player_tab = if (audioEventData.fromPlayer) {
                FromPlayerEnum.YES.value
            } else {
                FromPlayerEnum.NO.value
            }
            track_id = audioEventData.group_id
            play_action_type = audioEventData.play_action_type
            net_type = audioEventData.net_type
            request_id = audioEventData.requestId
        }
    }
}
