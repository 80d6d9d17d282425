/*
 * Sends push payloads through the messaging service to handlers registered with PushManager, and
 * checks the category and message each handler receives. A separate test checks the notification
 * that NotificationHandler posts. The deliver helpers wrap a JSON string as the "payload" data
 * entry of a RemoteMessage. They initialize PushManager and register a recording handler, and only
 * after that hand the message to a service built by Robolectric. received collects each (category,
 * message) pair in arrival order.
 */
package com.aldenor.android.bach.push

import android.app.NotificationManager
import com.aldenor.android.bach.app.MainActivity
import com.aldenor.android.bach.common.NotificationHandler
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    /**
     * Filled by the handler that deliver registers. JUnit makes a new instance for each test, so
     * each test starts with its own empty list.
     */
    private val received = ArrayList<Pair<Category, MessageInfo>>()

    private fun deliver(payload: String) = deliver(RemoteMessage("sender", mapOf("payload" to payload), null))

    private fun deliver(remote: RemoteMessage) {
        PushManager.init(RuntimeEnvironment.getApplication(), 1301)
        PushManager.addHandler(object : MessageHandler {
            override fun handle(category: Category, message: MessageInfo): Boolean {
                received.add(category to message)
                return true
            }
        })
        val service = Robolectric.setupService(LavaMessagingService::class.java)
        // Calls the service's callback directly, as the messaging library would when a message
        // arrives. PushManager must already be initialized and hold the handler by this point.
        service.onMessageReceived(remote)
    }

    @Test
    fun anUpdateMessageReachesTheHandlersAsADialog() {
        deliver("""{"id":7,"title":"New version","text":"Get it","alert_type":0,
            "extra_str":"{\"message_type\":3,\"positive\":{\"label\":\"Get\",\"action\":\"https://x.example/a.apk\"}}"}""")
        assertEquals(1, received.size)
        val (category, info) = received[0]
        assertEquals(Category.Update, category)
        assertEquals(Style.Dialog, info.style)
        assertEquals("New version", info.title)
        // extra_str arrives as an escaped JSON string, and the handler must see it parsed: its
        // nested positive.label reads Get.
        assertEquals("Get", info.extra!!.getJSONObject("positive").getString("label"))
    }

    @Test
    fun tappingANotificationOpensTheApp() {
        val app = RuntimeEnvironment.getApplication()
        // Posts straight through NotificationHandler, bypassing the service. single() fails on
        // zero notifications or on more than one.
        NotificationHandler(app).handle(Category.Notification, MessageInfo(9, "t", "x", "", 0, null, null))
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertNotNull("a tap opens nothing", shown.contentIntent)
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun aMessageWithoutACategoryIsDropped() {
        deliver("""{"id":8,"title":"t","text":"x"}""")
        // The payload has no alert_type, so no handler may be called at all.
        assertTrue(received.isEmpty())
    }

    @Test
    fun aNotificationWithoutABodyStillReachesTheHandlers() {
        // There is no data map, only a notification part with a title. The handler still gets it,
        // under Category.Ops, titled from that part.
        deliver(RemoteMessage("sender", null, RemoteMessage.Notification("Hello", null, "")))
        assertEquals(1, received.size)
        assertEquals(Category.Ops, received[0].first)
        assertEquals("Hello", received[0].second.title)
    }
}
