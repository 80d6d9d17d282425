/*
 * Maps page kinds to text labels and looks a kind up by its label.
 */
package com.aldenor.android.common.router

enum class PageType(val label: String) {
    None("none"), Playing("playing"), List("list"), Detail("detail");

    companion object {
        fun fromLabel(value: String): PageType {
            values().forEach {
                if (it.label == value) return it
            }
            // Unknown labels fall back to None.
            return None
        }
    }
}
