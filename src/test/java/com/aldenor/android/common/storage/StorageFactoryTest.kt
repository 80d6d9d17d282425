/*
 * Writes each supported value kind through one StorageFactory storage and reads it back through a
 * second storage opened on the same name and mode. It then removes a key through the second
 * storage and checks that the first no longer sees it. AppUtil.init runs before create.
 */
package com.aldenor.android.common.storage

import android.content.Context
import com.aldenor.android.common.AppUtil
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageFactoryTest {
    data class Item(val userId: Int)

    @Test
    fun valuesComeBackUnderTheirKeys() {
        AppUtil.init(RuntimeEnvironment.getApplication())
        val storage = StorageFactory.create("test_kv", Context.MODE_PRIVATE)
        storage.put("s", "text")
        storage.put("i", 7)
        storage.put("b", true)
        storage.put("l", 9L)
        storage.put("f", 1.5f)
        /**
         * putList stores plain strings, which getList reads back without a type.
         */
        storage.putList("list", listOf("a", "b"))
        /**
         * A list of data objects goes through put; reading it back needs a TypeToken naming the
         * element type.
         */
        storage.put("items", listOf(Item(3)))

        // a new storage on the same file reads what the first one wrote
        val again = StorageFactory.create("test_kv", Context.MODE_PRIVATE)
        /**
         * Each getter's default sets the type it reads as, so 9L and 1.5f come back as Long and
         * Float, matching the expected list.
         */
        val read = listOf(again.getValue("s", ""), again.get("i", 0), again.get("b", false), again.get("l", 0L), again.get("f", 0f))
        assertEquals(listOf("text", 7, true, 9L, 1.5f), read)
        assertEquals(listOf("a", "b"), again.getList("list"))
        assertEquals(listOf(Item(3)), again.getList("items", object : TypeToken<ArrayList<Item>>() {}))

        again.remove("s")
        assertFalse(storage.contains("s"))
        /**
         * Once the key is gone, get falls back to the default given.
         */
        assertEquals("none", storage.get("s", "none"))
    }
}
