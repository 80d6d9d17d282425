/*
 * Impressions pass through this object in two directions. logImpression wraps its arguments in a
 * DataLogImpressionItem and hands it, with the layout and one shared feed group, to the inherited
 * a(). The overridden b() goes the other way: it walks a JSON array of records, copies each
 * record's fields into a ClientShowEvent, and passes the event's name and JSON to
 * com.ss.android.common.b.a.a. The item's f() writes most of the keys that processImpressions
 * reads back, but not id or duration. As a Kotlin object, it keeps a single feedGroup for the
 * whole process.
 */
package com.aldenor.android.bach.common.datalog

import com.aldenor.android.bach.common.datalog.datalogevents.ClientShowEvent
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.Scene
import com.bytedance.article.common.impression.ImpressionManager
import com.bytedance.article.common.impression.b
import com.bytedance.article.common.impression.d
import com.bytedance.article.common.impression.e
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 曝光埋点单例类，重写了父类ImpressionManager的曝光处理方法，
 * 将每条曝光记录作为ClientShowEvent上报
 */
object DataLogImpressionManager : ImpressionManager(Int.MAX_VALUE) {

    private val TAG = "DataLogImpressionManager"

    /**
     * One group instance is reused by every logImpression call, so all items share the key
     * GROUP_KEY_FEED.
     */
    private val feedGroup = FeedImpressionGroup()

    /**
     * Delegates to processImpressions and returns the group it received, unchanged.
     */
    override fun b(group: b, impressionItems: JSONArray): b {
        return processImpressions(group, impressionItems)
    }

    private fun processImpressions(group: b, impressionItems: JSONArray): b {
        com.bytedance.common.utility.f.c(TAG, "impressionItems is :" + impressionItems)
        val count = impressionItems.length()
        for (i in 0 until count) {
            // optJSONObject yields null for entries that are not JSON objects, and those entries
            // produce no event.
            val item = impressionItems.optJSONObject(i)
            if (item != null) {
                // optString returns an empty string for a missing key, so absent fields become
                // empty event fields instead of errors.
                val id = item.optString("id")
                val type = item.optString("group_type")

                val fromId = item.optString("from_group_id")
                val fromType = item.optString("from_group_type")

                // optLong gives 0 when duration is missing or not numeric.
                val duration = item.optLong("duration")
                val requestId = item.optString("request_id")
                val page = item.optString("page")
                val fromPage = item.optString("from_page")
                val position = item.optString("position")
                val scene = item.optString("scene")

                val clientShowEvent = ClientShowEvent().apply {
                    this.scene_name = scene
                    this.page = page
                    this.group_id = id
                    this.group_type = type
                    this.position = position
                    this.duration = duration
                    // max_duration copies duration, so a record with duration 1200 sets both
                    // fields to 1200.
                    this.max_duration = duration
                    this.request_id = requestId
                    this.from_group_id = fromId
                    this.from_group_type = fromType
                    this.from_page = fromPage
                }
                com.ss.android.common.b.a.a(clientShowEvent.event_name, clientShowEvent.toJsonObject())
            }
        }

        return group
    }

    fun logImpression(
        itemId: String,
        itemType: GroupType,
        fromItemId: String,
        type: GroupType?,
        layout: e,
        requestId: String,
        page: String,
        fromPage: String,
        position: String,
        scene: Scene
    ) {
        com.bytedance.common.utility.f.c(TAG, "Impression id is :$itemId, type is $itemType")
        // The nullable type becomes fromItemType, and f() writes null as an empty from_group_type.
        a(
            feedGroup, DataLogImpressionItem(
                itemId, itemType, fromItemId, type,
                requestId, page, fromPage, position, scene
            ), layout
        )
    }

    private class FeedImpressionGroup : b() {
        /**
         * This is a fixed key, so every instance of this group class is keyed the same way.
         */
        override fun a(): String {
            return "GROUP_KEY_FEED"
        }
    }

    /**
     * d, 提供相关的需要用到的数据接口
     */
    private class DataLogImpressionItem(
        private val itemId: String,
        private val itemType: GroupType,
        private val fromItemId: String,
        private val fromItemType: GroupType?,
        private val requestId: String,
        private val page: String,
        private val fromPage: String,
        private val position: String,
        private val scene: Scene
    ) : d {
        /**
         * a() and e() both return 100, and c() returns 0.5f, for every item alike.
         */
        override fun a(): Long {
            return 100
        }

        override fun b(): String {
            return itemId
        }

        override fun c(): Float {
            return 0.5f
        }

        override fun d(): Int {
            // d() returns the numeric GroupType value, while f() writes its label string under
            // group_type.
            return itemType.value
        }

        override fun e(): Long {
            return 100
        }

        @Throws(JSONException::class)
        override fun f(): JSONObject {
            // The item id is not written here; only b() exposes it.
            val params = JSONObject()
            params.put("request_id", requestId)
            params.put("group_type", itemType.label)
            params.put("from_group_id", fromItemId)
            params.put("from_group_type", fromItemType?.label ?: "")
            params.put("page", page)
            params.put("from_page", fromPage)
            params.put("position", position)
            params.put("scene", scene.value)
            return params
        }
    }
}
