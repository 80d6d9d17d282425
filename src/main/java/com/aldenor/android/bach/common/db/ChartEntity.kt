/*
 * Room row for the chart table. It holds the chart's id, type, title, description, track count,
 * timestamps and an extra string. Several properties are stored under column names that differ
 * from the property name, so SQL against this table must use the column names. The tracks list is
 * not persisted.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "chart",
        indices = [(Index(value = ["chart_id"]))])
class ChartEntity {

    @PrimaryKey
    @ColumnInfo(name = "chart_id")
    var chartId: String = ""

    // This property is stored in the column named id, not in a column named type.
    @ColumnInfo(name = "id")
    var type: String = ""

    var title: String = ""

    var description: String = ""

    @ColumnInfo(name = "countTracks")
    var count: Int = 0

    @ColumnInfo(name = "timeCreated")
    var createTime: Long = 0

    @ColumnInfo(name = "timeUpdated")
    var updateTime: Long = 0

    // startTime is read from and written to the duration column.
    @ColumnInfo(name = "duration")
    var startTime: Long = 0

    // endTime maps to the releaseDate column.
    @ColumnInfo(name = "releaseDate")
    var endTime: Long = 0

    // extra maps to the shareUrl column.
    @ColumnInfo(name = "shareUrl")
    var extra: String = ""

    // Not stored, so it is empty whenever a chart is loaded.
    @Ignore
    val tracks = ArrayList<Track>()
}
