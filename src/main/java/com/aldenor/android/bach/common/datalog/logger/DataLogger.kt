package com.aldenor.android.bach.common.datalog.logger

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent
import com.aldenor.android.bach.common.datalog.datalogevents.GroupDislikeEvent
import com.aldenor.android.bach.common.datalog.datalogevents.GroupLikeEvent
import com.aldenor.android.bach.common.datalog.datalogevents.RefreshEvent
import com.aldenor.android.bach.common.datalog.datalogevents.StayPageEvent
import com.aldenor.android.bach.common.datalog.datalogevents.group.GroupCancelCollectEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.datalog.datalogevents.playlist.DelPlaylistEvent
import com.aldenor.android.bach.common.datalog.paramenum.PlaylistTypeEnum
import com.aldenor.android.bach.common.datalog.paramenum.RefreshMethodEnum
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.SceneState
import org.json.JSONObject

/**
 * Common interface for data logging.
 * When a [BaseDataLogEvent] is passed in logData(), default fields such as page, scene_name,
 * request_id, from_player_tab, from_page, group info and position are appended before it is reported.
 */
interface DataLogger {

    /**
     * Append default fields to a log event, report it if [report] is true and return the
     * resulting JSON object.
     */
    fun logData(params: BaseDataLogEvent, report: Boolean = true): JSONObject

    fun logEvent(params: BaseDataLogEvent, report: Boolean = true) = logData(params, report)

    /**
     * Log the stay time.
     */
    fun logStayTime(stayTime: Long) {
        // page, scene_name and the other default fields are added by logData.
        val event = StayPageEvent()
        event.stay_time = stayTime
        logData(event)
    }

    /**
     * Log a cancel-collect event for a group.
     */
    fun logGroup(id: String, type: GroupType) {
        // This sends a cancel-collect event, whatever the method name suggests.
        val event = GroupCancelCollectEvent()
        event.group_id = id
        event.group_type = type.label
        logData(event)
    }

    /**
     * Log a click on a group, taking request id, position and scene name from [scene].
     */
    fun onGroupClickWithScene(id: String, type: GroupType, clickPos: Int, scene: SceneState)

    /**
     * Log a click on a group.
     */
    fun onGroupClick(id: String, type: GroupType, clickPos: Int = 0, requestId: String = "", position: String = "")

    /**
     * Log a click on a group, taking its source from [data].
     */
    fun onGroupClickWithAudioEventData(id: String, type: GroupType, data: AudioEventData?, position: String? = PageType.List.label)

    /**
     * Log a like event for a group.
     */
    fun logGroupShow(id: String, type: GroupType, requestId: String) {
        // This sends a GroupLikeEvent.
        val event = GroupLikeEvent()
        event.group_id = id
        event.group_type = type.label
        event.request_id = requestId
        logData(event)
    }

    /**
     * delete a playlist
     */
    fun logPlaylist(id: String, isPublic: Boolean, songsNum: Int) {
        // The reported type is the enum constant name, so renaming a constant changes the logged
        // value.
        val playlistType = if (isPublic) PlaylistTypeEnum.public_.name else PlaylistTypeEnum.private_.name
        val event = DelPlaylistEvent()
        event.playlist_type = playlistType
        event.group_id = id
        event.songs_num = songsNum.toString()
        logData(event)
    }

    /**
     * refresh the content with the specific strategy.
     */
    fun logRefresh(
        isPull: Boolean, //true表示下拉refresh，false表示上拉loadmore
        logId: String
    ) {
        val event = RefreshEvent()
        // Any false value is logged as loadmore.
        event.refresh_method = if (isPull) RefreshMethodEnum.pull.name else RefreshMethodEnum.loadmore.name
        // An empty logId is replaced by the scene's request id in logData.
        event.request_id = logId
        logData(event)
    }

    /**
     * Log a dislike event for a group.
     */
    fun logGroupRemove(id: String, type: GroupType, requestId: String) {
        val event = GroupDislikeEvent()
        event.group_id = id
        event.group_type = type.label
        event.request_id = requestId
        logData(event)
    }
}
