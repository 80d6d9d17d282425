/*
 * Builds DataLogger instances bound to a single SceneState, which supplies the default page,
 * scene, request and group values. logData first sets fields on the event object and then
 * serializes it through toJsonObject. It then patches empty group, from-group and position keys
 * directly in the JSON, and hands the result to EventReporter when report is true. The three click
 * helpers each build a GroupClickEvent and route it through logData, so the same defaults apply to
 * them.
 */
package com.aldenor.android.bach.common.datalog.logger

import android.text.TextUtils
import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent
import com.aldenor.android.bach.common.datalog.datalogevents.GroupClickEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.datalog.paramenum.FromPlayerEnum
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.SceneState
import com.bytedance.common.utility.Logger
import com.ss.android.common.event.EventReporter
import org.json.JSONObject
import java.util.Locale

/**
 * Convenience tool methods for creating a [DataLogger] easily.
 */
object SceneDataLogFactory {

    /**
     * Create a logger for a scene.
     * @param context The scene state.
     */
    fun create(context: SceneState): DataLogger {
        return SceneLogImpl(context)
    }

    /**
     * The generic logger implementation for a scene.
     */
    private class SceneLogImpl(private val state: SceneState) : DataLogger {

        /**
         * page and from_player_tab are always overwritten from the state, while scene_name,
         * request_id and from_page are set only when empty, so callers can preset them.
         */
        override fun logData(params: BaseDataLogEvent, report: Boolean): JSONObject {
            params.page = state.page.name
            if (TextUtils.isEmpty(params.scene_name)) {
                // Locale.US keeps the lowercasing independent of the device locale.
                params.scene_name = state.scene.value.lowercase(Locale.US)
            }
            if (TextUtils.isEmpty(params.request_id)) {
                params.request_id = state.requestId
            }
            params.from_player_tab = if (state.fullScreen) FromPlayerEnum.YES.value else FromPlayerEnum.NO.value
            val parent = state.parent
            // from_page stays empty when this scene has no parent.
            if (params.from_page.isEmpty() && parent != null) {
                params.from_page = parent.page.name
            }
            // Field defaults must be set before this point, because later changes are written only
            // into json, not into params.
            val json = params.toJsonObject()
            // target picks the scene that supplies from-group defaults: the parent by default, or
            // this scene when the event already names its own group.
            var target: SceneState? = state.parent
            //default append group info
            if (json.has("group_id")) {
                // An empty group_id is filled from this scene's group, and the parent becomes the
                // from-group source; a non-empty id makes this scene the source instead.
                when (json.optString("group_id", "")) {
                    "" -> {
                        //append default group info
                        json.put("group_id", state.groupId)
                        json.put("group_type", state.groupType.label)
                        target = state.parent
                    }
                    else -> {
                        target = state
                    }
                }
            }
            //default append from group info
            if (json.has("from_group_id") && json.opt("from_group_id") == "") {
                // With no target the key is written as an empty string, so it stays unchanged.
                json.put("from_group_id", target?.groupId ?: "")
            }
            //default append from group info
            if (json.has("from_group_type") && json.opt("from_group_type") == "" && target != null) {
                // from_group_type stays empty when there is no target scene.
                json.put("from_group_type", target!!.groupType.label)
            }
            // default position from the page type
            if (json.has("position") && json.opt("position") == "") {
                val type = state.pageType
                // PageType.None maps to an empty position rather than to its label.
                json.put("position", if (type == PageType.None) "" else type.label)
            }
            Logger.debug("SceneStack@" + state.page.name + "#" + params.event_name + "}", json.toString())
            // With report false the defaults are still applied and the JSON is returned without
            // being sent.
            if (report) {
                EventReporter.report(params.event_name, json)
            }
            return json
        }

        override fun onGroupClick(
            id: String,
            type: GroupType,
            clickPos: Int,
            requestId: String,
            position: String
        ) {
            val event = GroupClickEvent()
            event.request_id = requestId
            event.group_id = id
            event.group_type = type.label
            // Stored as text, so a click position of 3 becomes "3".
            event.click_pos = clickPos.toString()
            event.position = position
            logData(event)
        }

        override fun onGroupClickWithAudioEventData(id: String, type: GroupType, data: AudioEventData?, position: String?) {
            val event = GroupClickEvent()
            event.group_id = id
            event.group_type = type.label
            // When data is null, position, from_page, scene_name and request_id are left empty
            // here, and logData supplies its own defaults; a null position falls back to the List
            // label.
            data?.let {
                event.position = position ?: PageType.List.label
                event.from_page = it.from_page
                event.scene_name = it.scene_name
                event.request_id = it.requestId
            }
            logData(event)
        }

        override fun onGroupClickWithScene(id: String, type: GroupType, clickPos: Int, scene: SceneState) {
            val event = GroupClickEvent()
            // Taken from the given scene rather than this logger's state; logData keeps it when it
            // is non-empty.
            event.request_id = scene.requestId
            event.group_id = id
            event.group_type = type.label
            event.click_pos = clickPos.toString()
            event.position = scene.pageType.label
            // The raw value from the other scene is not lowercased, and when non-empty logData
            // keeps it instead of this logger's scene name.
            event.scene_name = scene.scene.value
            logData(event)
        }
    }
}
