/*
 * Saves and pages owner vibes in the ownerVibe table, and inserts overwrite rows with the same
 * vibe_id.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
abstract class OwnerVibeDao : BaseDao<OwnerVibe>{

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOwnerVibes(ownerVibes: List<OwnerVibe>)

    /**
     * Returns at most size rows strictly older than startTime, newest first; rows exactly at
     * startTime are left out.
     */
    @Query("SELECT * FROM ownerVibe WHERE updateTime < :startTime ORDER BY updateTime DESC LIMIT :size")
    abstract fun getOwnerVibes(startTime: Long, size: Int): List<OwnerVibe>
}
