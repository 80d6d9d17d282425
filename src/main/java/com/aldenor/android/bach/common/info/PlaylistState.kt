/*
 * Counts collections, plays, shares and comments for a playlist; countCollected is a Long and the
 * rest are Int.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class PlaylistState : BaseInfo {
    var countCollected: Long = 0L
    var countPlayed: Int = 0
    var countShared: Int = 0
    var countComments: Int = 0

    override fun getInfoId(): String {
        return super.getInfoId()
    }
}
