/*
 * Queries tracks and the user-to-track links stored in group_user_link with groupType 0. Links
 * written by addTrackLinks use linkType 0 and are read by getTracksByUid, while
 * getRecentTracksByUid and deleteUserTrackLinks work on linkType 1 rows. A separate set of queries
 * selects, counts and deletes tracks whose `from` column is 1.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query

@Dao
abstract class TrackDao : BaseDao<Track> {
    fun upsert(entity: Track): Boolean {
        return BaseDao.DaoHelper.upsert(this, entity)
    }

    fun getTracksByUid(uid: String): List<Track> {
        return getLinkedTracks(uid, 0)
    }

    /**
     * Keyset paging: pass the updateTime of the previous page's last track as cursor; the strict
     * less-than keeps that track out of the next page.
     */
    @Query("SELECT t.* FROM track as t WHERE t.updateTime < :cursor AND `from` = 1 ORDER BY t.updateTime DESC LIMIT :count")
    abstract fun observeTracksBefore(cursor: Long, count: Int): io.reactivex.Maybe<List<Track>>

    @Query("SELECT count(*) FROM TRACK WHERE `from` == 1")
    abstract fun countTracks(): io.reactivex.Single<Int>

    fun getRecentTracksByUid(uid: String, count: Int): List<Track> {
        return getTracksPage(uid, 1, count)
    }

    fun deleteTracksByUid(uid: String) {
        deleteLinks(uid, 0, 0) // group type 0 means track
    }

    fun addTrackLinks(ids: List<String>, uid: String) {
        addTrackLinksDescending(ids, uid)
    }

    fun addTrackLinksDescending(ids: List<String>, uid: String) {
        val links = arrayListOf<GroupUserLinkEntity>()
        var time = System.currentTimeMillis()
        ids.forEach {
            links.add(GroupUserLinkEntity().apply {
                userId = uid
                groupId = it
                groupType = 0
                linkType = 0
                // createTime counts down from now, so the first id gets the largest value and
                // getTracksByUid, which sorts descending, returns tracks in the order of ids. With
                // [a, b] at time T, a gets T and b gets T-1.
                createTime = time--
            })
        }
        insertLinks(links)
    }

    @Query("SELECT t.* FROM track  as t LEFT JOIN group_user_link AS c  ON t.track_id = c.groupId WHERE c.userId = :uid AND c.linkType = :linkType AND groupType=0 ORDER BY c.createTime DESC")
    abstract fun getLinkedTracks(uid: String, linkType: Int): List<Track>

    /**
     * REPLACE on the (trackId, artistId) key means that inserting an existing pair overwrites the
     * row instead of failing.
     */
    @Insert(onConflict = android.arch.persistence.room.OnConflictStrategy.REPLACE)
    abstract fun insertTrackArtist(artist: TrackArtistEntity)

    @Query("DELETE FROM group_user_link WHERE userId = :uid AND linkType = 1 AND groupType = 0")
    abstract fun deleteUserTrackLinks(uid: String)

    @Query("SELECT t.* FROM track  as t  LEFT JOIN group_user_link AS c ON t.track_id = c.groupId WHERE c.userId = :uid AND c.linkType = :linkType AND groupType=0 ORDER BY c.createTime DESC LIMIT :count")
    abstract fun getTracksPage(uid: String, linkType: Int, count: Int): List<Track>

    @Query("DELETE FROM track WHERE `from` = 1")
    abstract fun deleteLocalTracks()


    @Query("SELECT * FROM track WHERE track_id = :id")
    abstract fun getTrackById(id: String): Track?

    @Query("SELECT t.* FROM track  as t  LEFT JOIN track_playlist AS c ON t.track_id = c.trackId WHERE c.playlistId = :id ORDER BY c.sortIndex DESC")
    abstract fun getTracksByPlaylistId(id: String): List<Track>

    @Query("SELECT t.* FROM track as t WHERE t.album_id = :id")
    abstract fun getTracksByAlbumId(id: String): List<Track>
}
