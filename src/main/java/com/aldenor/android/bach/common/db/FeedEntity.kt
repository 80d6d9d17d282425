package com.aldenor.android.bach.common.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "feed",
        indices = [(Index(value = ["groupId", "groupType"]))])
class FeedEntity {
    // Left at 0 on insert, so SQLite assigns the next row id.
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var groupType: Int = 0

    var createTime: Long = 0

    var channelId: String = ""

    var groupId: String = ""

    // desc is stored in the requestId column.
    @ColumnInfo(name = "requestId")
    var desc: String = ""

}
