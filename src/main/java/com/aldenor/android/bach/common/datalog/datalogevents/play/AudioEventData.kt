/*
 * Serializable holder of playback context, gathered while audio plays and later copied into log
 * events. setDatalogParams fills the scene fields from a SceneState, and the remaining fields are
 * set directly. VideoOverEvent.setAudioEventData reads them back out. OverState records why
 * playback ended and converts to the video end status.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.play

import com.aldenor.android.bach.common.datalog.paramenum.NetWorkEnum
import com.aldenor.android.bach.common.datalog.paramenum.PlayActionTypeEnum
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.SceneState
import java.io.Serializable

class AudioEventData: Serializable {

    companion object {
        const val FORE_GROUND = 0
        const val BACK_GROUND = 1
    }

    /**
     * Holds FORE_GROUND (0) or BACK_GROUND (1), and starts in the foreground.
     */
    var is_background = FORE_GROUND
    //现在播放结束主要主动点击下一首，上一首等情况
    var over_state: OverState? = null //当前播放结束的状态

    //scene
    var scene_name: String = ""
    var from_page: String = ""
    var fromPlayer: Boolean = false
    var click_pos: Int = 0
    var from_group_id:String = ""
    var from_group_type:String = ""
    var position:String = PageType.List.label

    var requestId: String = ""
    var group_id: String = ""

    var play_action_type:PlayActionTypeEnum = PlayActionTypeEnum.click_page
    var net_type:String = NetWorkEnum.wifi.name


    enum class OverState {
        //正常播放完(不暂停)
        finished,
        //主动点击下一首
        next,
        //主动点击上一首
        previous,
        //主动点击指定歌曲 (转换)
        shift,
        //正常暂停
        pause,
        //切到后台
        background,
        //切前台
        foreground;

        /**
         * Maps each end state to the video status of the same name; foreground has no counterpart,
         * so it falls to the else branch and yields unkown.
         */
        fun toVideoOverState(): VideoOverEvent.VideoOverStatus {
            return when (this) {
                finished -> VideoOverEvent.VideoOverStatus.finished
                next -> VideoOverEvent.VideoOverStatus.next
                previous -> VideoOverEvent.VideoOverStatus.previous
                shift -> VideoOverEvent.VideoOverStatus.shift
                pause -> VideoOverEvent.VideoOverStatus.pause
                background -> VideoOverEvent.VideoOverStatus.background
                else -> VideoOverEvent.VideoOverStatus.unkown
            }
        }
    }

    /**
     * Overwrites only the scene fields; group_id, click_pos, over_state, play_action_type,
     * net_type and is_background keep their current values.
     */
    fun setDatalogParams(sceneState: SceneState) {
        scene_name = sceneState.scene.value

        from_page = sceneState.page.name
        from_group_id = sceneState.groupId
        from_group_type = sceneState.groupType.label

        fromPlayer = sceneState.fullScreen

        position = sceneState.pageType.label

        requestId = sceneState.requestId
    }
}
