/*
 * Room row for one entry in the playing list. It holds the entry id, the time it was added and
 * optional playback event data. The event data is stored in a single column through
 * AudioEventDataConverter.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.db.converter.AudioEventDataConverter

@Entity(tableName = "playing_list", indices = [(Index(value = ["id"]))])
class PlayingListEntity {

    @PrimaryKey
    var id: String = ""

    // addTime is stored in the createTime column.
    @ColumnInfo(name = "createTime")
    var addTime: Long = 0

    // Null means no event data is attached; the converter handles the stored form.
    @ColumnInfo(name = "audioEventData")
    @TypeConverters(AudioEventDataConverter::class)
    var eventData: AudioEventData? = null

}
