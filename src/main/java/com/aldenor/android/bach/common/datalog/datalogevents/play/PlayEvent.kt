/*
 * Shared base for the audio play events: it adds source group, position, action type and network
 * fields to BaseDataLogEvent. setAudioEventData fills these, plus several inherited fields, in one
 * call. Subclasses override event_name and may add extra fields.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.play

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent
import com.aldenor.android.bach.common.datalog.paramenum.FromPlayerEnum
import com.aldenor.android.bach.common.datalog.paramenum.NetWorkEnum
import com.aldenor.android.bach.common.datalog.paramenum.PlayActionTypeEnum
import com.aldenor.android.common.router.PageType

abstract class PlayEvent : BaseDataLogEvent() {
    var from_group_id = ""
    var from_group_type = ""
    var position: String = PageType.Detail.label
    var click_pos = 0 // 点击的专辑index, 位0=第1个位置
    var group_id = ""
    var play_action_type: PlayActionTypeEnum = PlayActionTypeEnum.click_page
    var is_background = 0
    var net_type: String = NetWorkEnum.wifi.name

    /**
     * Copies the context from AudioEventData onto this event and returns the same instance, so it
     * can be chained after construction. fromPlayer true becomes FromPlayerEnum.YES.value and
     * false becomes NO.value.
     */
    fun setAudioEventData(audioEventData: AudioEventData): PlayEvent {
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
            position = audioEventData.position
            click_pos = audioEventData.click_pos
            group_id = audioEventData.group_id
            play_action_type = audioEventData.play_action_type
            is_background = audioEventData.is_background
            net_type = audioEventData.net_type
            request_id = audioEventData.requestId
        }
    }
}
