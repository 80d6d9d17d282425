/*
 * Checks that a logger made from a SceneState fills each event's parameters from the scene and its
 * parent. Page and request id come from the scene, from_page from the parent's page, scene_name
 * and position from the scene's Scene and PageType, and from_group_id and from_group_type from the
 * scene's own group.
 */
package com.aldenor.android.bach.common.datalog

import com.aldenor.android.bach.common.datalog.datalogevents.GroupClickEvent
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.Page
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.Scene
import com.aldenor.android.common.router.SceneState
import com.ss.android.common.applog.AppLog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLoggerTest {
    /**
     * Flattens the last recorded event into one map, its name under event plus every parameter, so
     * a whole event can be compared with one assertEquals.
     */
    private fun lastEvent(): Map<String, Any> {
        val event = AppLog.recordedEvents().last()
        return mapOf("event" to event.name) + event.params.keys().asSequence().associateWith { event.params.get(it) }
    }

    @Test
    fun eventReachesAppLogWithTheSceneDefaults() {
        val feed = SceneState(Page("feed")).apply { groupId = "p9"; groupType = GroupType.Playlist }
        val detail = SceneState(Page("detail")).apply {
            parent = feed; requestId = "r1"; scene = Scene.Discovery; pageType = PageType.List
            groupId = "p1"; groupType = GroupType.Playlist
        }
        val logger = SceneDataLogFactory.create(detail)

        logger.logEvent(GroupClickEvent().apply { group_id = "t1"; group_type = "track"; click_pos = "3" })
        assertEquals(
            mapOf(
                "event" to "group_click", "group_id" to "t1", "group_type" to "track", "click_pos" to "3",
                "page" to "detail", "from_page" to "feed", "request_id" to "r1", "scene_name" to "discovery_feed",
                "position" to "list", "from_group_id" to "p1", "from_group_type" to "playlist", "from_player_tab" to 0
            ),
            lastEvent()
        )

        // without its own group the event is about the scene's group, reached from the parent's
        logger.logEvent(GroupClickEvent())
        // Here group_id and group_type fall back to the scene's p1 and playlist, and from_group_id
        // moves up to the parent's p9.
        val event = lastEvent()
        assertEquals(listOf("p1", "playlist", "p9"), listOf(event["group_id"], event["group_type"], event["from_group_id"]))
    }
}
