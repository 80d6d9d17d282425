/*
 * Lists the entry points a page can belong to, each with a string value, and resolves a value back
 * to its Scene.
 */
package com.aldenor.android.common.router

enum class Scene(val value: String) {
    None(""),
    Vibe("vibes"),
    Channel("discovery_channel"),
    Discovery("discovery_feed"),
    Search("search"),
    Favorite("my_collection"),
    Recently("recent_play"),
    Download("download"),
    MyMusic("my_playlist"),
    DeepLink("deeplink"),
    Push("push");

    companion object {
        /**
         * Null or unmatched values give None; an empty string also gives None because None's value
         * is empty.
         */
        fun fromValue(value: String?): Scene {
            value ?: return None
            values().forEach {
                if (it.value == value) {
                    return it
                }
            }
            return None
        }
    }
}
