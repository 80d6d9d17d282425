/*
 * Writes a string and an int through MultiProcessSharedProvider's writer, saves them, and reads
 * them back through its reader. A key that was never written yields the default passed to the
 * getter.
 */
package com.aldenor.android.bach.common.net

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MultiProcessSharedProviderTest {

    @Test
    fun valuesWrittenThroughTheProviderAreReadBack() {
        val context = RuntimeEnvironment.getApplication()
        MultiProcessSharedProvider.newWriter(context).putString("host", "h1").putInt("retries", 3).save()
        val reader = MultiProcessSharedProvider.getReader(context)
        assertEquals("h1", reader.getString("host", ""))
        assertEquals(3, reader.getInt("retries", 0))
        assertEquals("none", reader.getString("missing", "none"))
    }
}
