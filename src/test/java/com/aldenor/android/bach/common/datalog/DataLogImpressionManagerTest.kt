/*
 * Checks that an impression becomes a client_show event only for a view that stays attached long
 * enough, and that the event carries the values passed to DataLogImpressionManager.logImpression
 * plus the time on screen. Both views are laid out in a real activity and logged. One is then
 * removed after 50 ms while the other stays, and a flush writes the pending impressions to
 * AppLog's recorded events.
 */
package com.aldenor.android.bach.common.datalog

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.Scene
import com.bytedance.article.common.impression.ImpressionLinearLayout
import com.ss.android.common.applog.AppLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DataLogImpressionManagerTest {
    @Test
    fun timeOnScreenIsReportedAsClientShow() {
        // Events recorded before this test are counted first and skipped later, so only this
        // test's client_show events are checked.
        val before = AppLog.recordedEvents().size
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val shown = ImpressionLinearLayout(activity)
        val glimpsed = ImpressionLinearLayout(activity)
        activity.setContentView(shown, ViewGroup.LayoutParams(100, 100))
        activity.addContentView(glimpsed, ViewGroup.LayoutParams(100, 100))
        shadowOf(Looper.getMainLooper()).idle()

        DataLogImpressionManager.logImpression("v1", GroupType.Vibe, "c1", GroupType.Channel, shown,
            "r1", "vibes", "feed", "list", Scene.Vibe)
        DataLogImpressionManager.logImpression("v2", GroupType.Vibe, "", null, glimpsed,
            "r1", "vibes", "feed", "list", Scene.Vibe)
        // Time on screen: the removed view is attached for 50 ms, and the kept one for 50 + 250 =
        // 300 ms, which is why its duration must be at least 300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        activity.window.decorView.findViewById<ViewGroup>(android.R.id.content).removeView(glimpsed)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        DataLogImpressionManager.flush()

        // the view removed after 50 ms was not on screen long enough to count
        val shows = AppLog.recordedEvents().drop(before).filter { it.name == "client_show" }
        assertEquals(1, shows.size)
        val params = shows[0].params
        assertEquals(
            listOf("v1", "vibes", "c1", "channel", "r1", "vibes", "feed", "list", "vibes"),
            listOf(params["group_id"], params["group_type"], params["from_group_id"], params["from_group_type"],
                params["request_id"], params["page"], params["from_page"], params["position"], params["scene_name"])
        )
        assertTrue((params["duration"] as Number).toLong() >= 300)
    }
}
