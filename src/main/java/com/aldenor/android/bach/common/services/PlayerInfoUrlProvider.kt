/*
 * Returns the PlayerInfo URL with a fixed aid parameter appended, whatever params and index are
 * passed in.
 */
package com.aldenor.android.bach.common.services

import com.aldenor.android.bach.common.info.PlayerInfo
import com.ss.ttvideoengine.a_2

internal class PlayerInfoUrlProvider(private val info: PlayerInfo) : a_2 {
    override fun a(params: MutableMap<String, String>?, index: Int): String {
        return info.urlPlayerInfo + "&aid=APP_ID_PLACEHOLDER"
    }
}
