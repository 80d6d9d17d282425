/*
 * Room access for player_media rows, keyed by vid. It covers lookup, upsert and delete, paging by
 * updateTime, and partial updates of download progress and of file details. It also joins these
 * rows to tracks to list and count cached tracks, returning them as RxJava Maybe and Single.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query
import android.arch.persistence.room.TypeConverters
import com.aldenor.android.bach.common.db.converter.FileConverter
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.File

@Dao
abstract class PlayerMediaDao : BaseDao<Media> {
    fun upsert(entity: Media): Boolean {
        // Update-then-insert via BaseDao.DaoHelper.upsert.
        return BaseDao.DaoHelper.upsert(this, entity)
    }

    /**
     * Returns null when no media has that vid.
     */
    @Query("SELECT * FROM player_media WHERE vid =:vid")
    abstract fun getMediaById(vid: String): Media?

    @Query("DELETE FROM player_media WHERE vid = :vid")
    abstract fun deleteMedia(vid: String): Int

    /**
     * Pages backward in time: pass the oldest updateTime from the previous page as the cursor.
     * Rows with exactly that updateTime are excluded, because the comparison is strict.
     */
    @Query("SELECT * FROM player_media WHERE updateTime < :cursor ORDER BY updateTime DESC LIMIT :count")
    abstract fun getRecentMedia(cursor: Long, count: Int): List<Media>

    /**
     * A media row counts only when loadType is at least 4 and type is 1. Its groupId must equal a
     * track's track_id, and the newest updateTime comes first.
     */
    @Query("SELECT t.* FROM track as t join player_media as p ON p.groupId == t.track_id WHERE p.loadType >= 4 AND p.type = 1 ORDER BY p.updateTime DESC")
    abstract fun getCachedTracks(): Maybe<List<Track>>

    /**
     * Uses the same join and filters as getCachedTracks, so the count matches that list's size.
     */
    @Query("SELECT count(t.track_id) FROM track as t join player_media as p ON p.groupId == t.track_id WHERE p.loadType >= 4 AND p.type = 1")
    abstract fun countCachedTracks(): Single<Int>

    @Query("UPDATE player_media SET downloadStatus = :status,  downloadProgress=:progress where vid= :vid")
    abstract fun updateDownloadProgress(vid: String, status: Int, progress: Int): Int

    @Query("UPDATE player_media SET file = :file,  urlPlayerInfo=:url, downloadId=:id, decryptKey =:key where vid= :vid")
    abstract fun updateMediaFile(vid: String, @TypeConverters(FileConverter::class) file: File?, id: Int, url: String, key: String): Int
}
