/*
 * Checks how ErrorCode builds its code and message. A known code takes its message from a string
 * resource, and an unknown code gets a fallback text. A message from the server wins over both.
 * Throwables map to codes. ErrorCode.init with the application runs before each test so the
 * strings can be read.
 */
package com.aldenor.android.common

import com.aldenor.android.common.net.LavaException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ErrorCodeTest {
    @Before
    fun setUp() {
        ErrorCode.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun messageComesFromTheStringOfItsCode() {
        assertEquals("SMS codes are sent too often, please wait", ErrorCode.fromCode(1206).message)
        // 4242 has no string of its own and falls back to the generic text.
        assertEquals("Unknown error", ErrorCode.fromCode(4242).message)
    }

    @Test
    fun serverMessageWinsOverTheCatalogue() {
        assertEquals("name taken", ErrorCode.fromCodeWithMessage(1044, "name taken").message)
        // LavaException carries its code and message into the ErrorCode it exposes as error.
        assertEquals("code and message", LavaException(1045, "code and message").error.message)
    }

    @Test
    fun throwablesMapToCodes() {
        // An IOException maps to the very instance networkError returns, not just to an equal
        // code.
        assertSame(ErrorCode.networkError(), ErrorCode.fromThrowable(IOException("down")))
        assertEquals(1010, ErrorCode.fromThrowable(LavaException(1010, "empty")).code)
        // Any other throwable gets code Int.MAX_VALUE and keeps its own message.
        val other = ErrorCode.fromThrowable(IllegalStateException("boom"))
        assertEquals(Int.MAX_VALUE, other.code)
        assertEquals("boom", other.message)
    }
}
