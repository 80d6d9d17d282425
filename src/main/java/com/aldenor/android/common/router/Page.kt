/*
 * Identifies a screen by name, with optional full-screen and scene settings, and gives every
 * instance a unique tag so a page can be found again from a string.
 */
package com.aldenor.android.common.router

import java.io.Serializable
import java.util.concurrent.atomic.AtomicInteger

data class Page(val name: String, val fullScreen: Boolean = false, val scene: Scene? = null) :
    Serializable {
    companion object {
        fun getNull(): Page {
            return Null
        }

        /**
         * Null input or a tag not created in this process gives the shared empty page.
         */
        fun findByTag(tag: String?): Page {
            if (tag == null) {
                return getNull()
            }
            return cache[tag] ?: getNull()
        }

        // Every created page by its tag, so a parcelled SceneState can find its page again
        private val cache = mutableMapOf<String, Page>()
        private val idInc = AtomicInteger()
        private val Null: Page = Page("")
    }

    /**
     * Ids come from one shared counter, so the first page created with name "a" gets id 1 and tag
     * "a1"; data-class equality still compares only name, fullScreen and scene.
     */
    val id: Int = idInc.addAndGet(1)
    val tag: String = name + id

    init {
        cache[tag] = this
    }
}
