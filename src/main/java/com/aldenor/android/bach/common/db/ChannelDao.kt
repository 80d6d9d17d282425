/*
 * Room access for the channel, chart and feed tables. Because it extends BaseDao<FeedEntity>, the
 * inherited insert, update and delete act on feed rows. Charts and channels have their own insert
 * and lookup methods. Feeds are read a page at a time per channel.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
abstract class ChannelDao : BaseDao<FeedEntity> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertChart(chart: ChartEntity)

    /**
     * Returns null when no chart has that id.
     */
    @Query("SELECT * FROM chart where chart_id = :id")
    abstract fun getChartById(id: String): ChartEntity?

    @Query("SELECT * FROM channel")
    abstract fun getAllChannels(): List<ChannelEntity>

    /**
     * Returns null when no channel has that id.
     */
    @Query("SELECT * FROM channel where channel_id = :id")
    abstract fun getChannelById(id: String): ChannelEntity?

    @Query("Delete FROM channel")
    abstract fun deleteAllChannels()

    /**
     * REPLACE overwrites channels that share a channel_id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertChannels(entities: List<ChannelEntity>)

    @Query("SELECT * FROM feed WHERE id > :cursor AND channelId =:channelId ORDER BY createTime DESC LIMIT :size ")
    abstract fun getFeedsPage(cursor: Long, size: Int, channelId: String): List<FeedEntity>

}
