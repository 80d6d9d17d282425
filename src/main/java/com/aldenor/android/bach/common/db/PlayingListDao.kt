/*
 * Reads and clears the stored playing list. Rows are written through the inherited BaseDao
 * inserts. getPlayingList has no ORDER BY, so its row order is not fixed.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query

@Dao
abstract class PlayingListDao : BaseDao<PlayingListEntity> {

    @Query("DELETE FROM playing_list")
    abstract fun clearPlayingList()

    @Query("SELECT * FROM playing_list")
    abstract fun getPlayingList(): List<PlayingListEntity>
}
