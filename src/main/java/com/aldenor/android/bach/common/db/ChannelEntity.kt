/*
 * Room row for a feed channel: id, type, display name, subtitle, description, and icon and
 * background links stored through UrlInfoConverter. updateFromChannel copies a FeedChannel into
 * it. ChannelDao then stores the result, and its REPLACE insert overwrites any row with the same
 * channel_id.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters
import com.aldenor.android.bach.common.db.converter.UrlInfoConverter
import com.aldenor.android.bach.common.info.FeedChannel
import com.aldenor.android.bach.common.info.UrlInfo

@Entity(tableName = "channel",
        indices = [(Index(value = ["channel_id"]))])
/**
 * Indexed on channel_id, which is also the primary key.
 */
class ChannelEntity {

    @PrimaryKey
    @ColumnInfo(name = "channel_id")
    var channelId: String = ""

    var type: String = ""

    var channelName: String = ""

    // Both image links are saved in one column each through UrlInfoConverter.
    @TypeConverters(UrlInfoConverter::class)
    var iconUrl: UrlInfo = UrlInfo()

    @TypeConverters(UrlInfoConverter::class)
    var bgUrl: UrlInfo = UrlInfo()

    var subTitle: String = ""

    var desc: String = ""

    fun updateFromChannel(data: FeedChannel) {
        // Copies all seven persisted fields, channelId included, so the row key follows the source
        // channel.
        data.run {
            this@ChannelEntity.channelId = channelId
            this@ChannelEntity.channelName = channelName
            this@ChannelEntity.type = type
            this@ChannelEntity.iconUrl = iconUrl
            this@ChannelEntity.bgUrl = bgUrl
            this@ChannelEntity.subTitle = subTitle
            this@ChannelEntity.desc = desc
        }
    }
}
