/*
 * Exercises EventBusHelper with a listener whose two subscriber methods differ in thread mode: one
 * uses the default, one uses UI. The tests cover delivery by event type until unregistering,
 * hand-off of UI-mode events to the main looper, and how sticky posts reach only sticky
 * registrations.
 */
package com.aldenor.android.bach.common.utils

import android.os.Looper
import com.ss.android.messagebus.Subscriber
import com.ss.android.messagebus.ThreadMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventBusHelperTest {
    class Ping(val text: String)
    class Progress(val value: Int)

    class Listener {
        val pings = ArrayList<String>()
        val progressThreads = ArrayList<Thread>()

        @Subscriber
        fun onPing(event: Ping) {
            pings.add(event.text)
        }

        @Subscriber(mode = ThreadMode.UI)
        fun onProgress(event: Progress) {
            progressThreads.add(Thread.currentThread())
        }
    }

    @Test
    fun deliversToSubscribersUntilUnregistered() {
        val listener = Listener()
        EventBusHelper.register(listener)
        EventBusHelper.post(Ping("a"))
        // A String matches no subscriber method, so it adds nothing to pings.
        EventBusHelper.post("not a ping")
        EventBusHelper.unregister(listener)
        // Posted after unregistering, so it is never recorded and pings stays ["a"].
        EventBusHelper.post(Ping("b"))
        assertEquals(listOf("a"), listener.pings)
    }

    @Test
    fun uiModeRunsOnMainThread() {
        val listener = Listener()
        EventBusHelper.register(listener)
        val poster = Thread { EventBusHelper.post(Progress(1)) }
        poster.start()
        poster.join()
        // The UI-mode event is queued on the main looper, which Robolectric holds until idled. So
        // nothing has run yet even after the posting thread has finished.
        assertTrue(listener.progressThreads.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Looper.getMainLooper().thread), listener.progressThreads)
        EventBusHelper.unregister(listener)
    }

    @Test
    fun stickyEventReachesLaterStickyRegistration() {
        EventBusHelper.postSticky(Ping("first"))
        EventBusHelper.postSticky(Ping("latest"))
        val late = Listener()
        EventBusHelper.register(late)
        assertTrue(late.pings.isEmpty())
        EventBusHelper.unregister(late)

        val sticky = Listener()
        // registerSticky delivers only the last sticky Ping posted, not both, while the plain
        // register above received neither.
        EventBusHelper.registerSticky(sticky)
        assertEquals(listOf("latest"), sticky.pings)
        EventBusHelper.unregister(sticky)
    }
}
