/*
 * Holds one chart's title, description, track count, duration and timestamps, and reports id as
 * its BaseInfo id.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class ChartInfo : BaseInfo {
    var id: String = ""
    var title: String = ""
    var description: String = ""

    var countTracks: Int = 0
    var duration: Long = 0
    var releaseDate: Long = 0
    var timeCreated: Long = 0
    var timeUpdated: Long = 0

    override fun getInfoId(): String {
        return id
    }
}
