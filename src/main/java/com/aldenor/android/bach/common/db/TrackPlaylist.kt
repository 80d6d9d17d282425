/*
 * Joins tracks to playlists. The composite key allows each track only once per playlist, and
 * updateTime is stored in the sortIndex column.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity

@Entity(tableName = "track_playlist", primaryKeys = ["trackId", "playlistId"])
class TrackPlaylist {
    var trackId: String = ""
    var playlistId: String = ""
    var addTime: Long = 0
    @ColumnInfo(name = "sortIndex")
    var updateTime: Long = 0
}
