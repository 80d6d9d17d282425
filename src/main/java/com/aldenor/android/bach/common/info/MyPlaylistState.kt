/*
 * Holds public and collected flags for a playlist, both false by default.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class MyPlaylistState : BaseInfo {
    var isPublic : Boolean = false
    var isCollected : Boolean = false

    override fun getInfoId(): String {
        return super.getInfoId()
    }
}
