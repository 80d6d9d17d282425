/*
 * Models a playlist with its cover and background URLs, counters in stats, flags in state, tags
 * and owner; id is its info id, and getDurationTime renders duration as a clock string.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone

class PlaylistInfo : BaseInfo {
    var id: String = ""
    var title: String = ""
    var description: String = ""
    var timeCreated: Long = 0L
    var timeUpdated: Long = 0L
    var urlCover: UrlInfo = UrlInfo()
    var urlBackground: UrlInfo = UrlInfo()
    var isPublic: Boolean = false
    /**
     * Gson maps this field from the snake_case key is_featured instead of from the field name.
     */
    @SerializedName("is_featured")
    var isFeatured: Boolean = false
    var countTracks: Int = 0
    var duration: Long = 0L
    var stats: PlaylistState = PlaylistState()
    var state: MyPlaylistState = MyPlaylistState()
    var tags: ArrayList<String> = ArrayList()
    var owner: UserBrief = UserBrief()
    var feedReason: String = ""
    var shareUrl: String = ""
    var requestId: String = ""


    /**
     * Reads duration as milliseconds since the epoch and formats it in UTC. The
     * result has a leading space, as in " HH:mm:ss".
     */
    fun getDurationTime(): String {
        // Each call builds a new formatter. With the zone set to UTC, 3,725,000 ms prints as "
        // 01:02:05". Only the hour of the day is shown, so a span of 24 hours or more wraps
        // around, and 25 hours prints as " 01:00:00".
        val durationFormat = SimpleDateFormat(" HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
        return durationFormat.format(Date(duration))
    }

    override fun getInfoId(): String {
        return id
    }
}
