/*
 * Checks how Request delivers to OrderedErrorHandler observers. Results and exceptions are posted
 * to the main looper and reach the observers in the order they were added, each with an ErrorCode,
 * while logId tracks the log id of the posts. Every post is followed by idling the main looper,
 * since nothing arrives before that. The tests show one delivery per observer: a later post, a
 * removed observer, or the second of two queued posts produces no further calls.
 */
package com.aldenor.android.common.arch

import android.os.Looper
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.net.LavaException
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RequestTest {
    private val calls = mutableListOf<String>()

    /**
     * Records the name, the value and the code number. A plain result arrives with code -1, and an
     * exception arrives with a null value and its own code.
     */
    private fun observer(name: String) = object : OrderedErrorHandler<String>() {
        override fun onError(baseError: String?, errorCode: ErrorCode) {
            calls += "$name:$baseError:${errorCode.code}"
        }
    }

    @Before
    fun setUp() {
        ErrorCode.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun everyObserverGetsTheResultOnceInOrder() {
        val request = Request<String>()
        listOf("a", "b", "c").forEach { request.addObserver(observer(it)) }

        request.postResultWithLogId("x", "log")
        shadowOf(Looper.getMainLooper()).idle()
        request.postResultWithLogId("y")
        shadowOf(Looper.getMainLooper()).idle()

        // Each observer got x once, in the order added; y, posted after that delivery, reached
        // none of them.
        assertEquals(listOf("a:x:-1", "b:x:-1", "c:x:-1"), calls)
        // logId follows the latest post, which gave none, so it reads as empty.
        assertEquals("", request.logId)
    }

    @Test
    fun errorsReachObserversWithTheirCodeAndLogId() {
        val request = Request<String>()
        request.addObserver(observer("a"))
        request.postException(null, LavaException(1036, "wrong", "log-1"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("a:null:1036"), calls)
        // The log id comes from the LavaException's third argument.
        assertEquals("log-1", request.logId)

        val removed = observer("b")
        request.addObserver(removed)
        request.removeObserver(removed)
        request.postResult("z", ErrorCode.networkError())
        shadowOf(Looper.getMainLooper()).idle()
        // Neither the removed observer nor a, which already had its delivery, receives z.
        assertEquals(listOf("a:null:1036"), calls)
    }

    @Test
    fun twoPostsBeforeDeliveryKeepTheirOwnCodeAndLogId() {
        val request = Request<String>()
        request.addObserver(object : OrderedErrorHandler<String>() {
            override fun onError(baseError: String?, errorCode: ErrorCode) {
                calls += "$baseError:${errorCode.code}:${request.logId}"
            }
        })
        request.postResultWithLogId("x", "log-x")
        request.postException(null, LavaException(1036, "wrong", "log-y"))
        shadowOf(Looper.getMainLooper()).idle()

        // Only the first of the two queued posts reaches the observer, and logId still holds log-x
        // while it runs. After idling, logId holds the later post's log-y.
        assertEquals(listOf("x:-1:log-x"), calls)
        assertEquals("log-y", request.logId)
    }
}
