/*
 * Room access for albums: single-album lookup and upsert, plus the user's album library, which is
 * kept as rows in group_user_link rather than in the album table. Adding writes one link row per
 * album id. Listing joins those links back to album rows, newest first. Removal deletes link rows,
 * either all of them for the user or only the given ids, and leaves the album rows in place.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
abstract class AlbumDao : BaseDao<Album> {
    /**
     * Tries an update first and falls back to an insert; see BaseDao.DaoHelper.upsert.
     */
    fun upsert(entity: Album): Boolean {
        return BaseDao.DaoHelper.upsert(this, entity)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAlbumLinks(entities: ArrayList<AlbumArtist>): List<Long>

    @Query("SELECT * FROM album WHERE album_id = :id LIMIT 1")
    abstract fun getAlbumById(id: String): Album?

    fun getUserAlbums(uid: String): List<Album> {
        return getUserAlbumsByLink(uid, 0)
    }

    /**
     * The WHERE filters on the link table's columns, so albums without a matching link drop out
     * and the LEFT JOIN acts as an inner join.
     */
    @Query("SELECT t.* FROM album AS t LEFT JOIN group_user_link as c ON t.album_id = c.groupId WHERE c.userId = :uid AND c.linkType = :linkType AND groupType=2 ORDER BY c.createTime DESC")
    abstract fun getUserAlbumsByLink(uid: String, linkType: Int): List<Album>

    // album links use link type 0 and group type 2
    fun clearUserAlbums(uid: String) {
        return deleteLinks(uid, 0, 2)
    }

    fun addUserAlbums(ids: List<String>, uid: String) {
        val links = ArrayList<GroupUserLinkEntity>()
        var now = System.currentTimeMillis()
        for (id in ids) {
            val link = GroupUserLinkEntity()
            link.userId = uid
            link.groupId = id
            link.groupType = 2
            link.linkType = 0
            // Each link gets a createTime one millisecond later than the one before. For ids [a,
            // b] at time T, a gets T and b gets T+1, so b is listed before a.
            link.createTime = now++
            links.add(link)
        }
        // The link key is (groupId, userId, groupType), so re-adding an album already in the
        // library replaces its row and moves it to the front.
        insertLinks(links)
    }

    fun removeUserAlbums(ids: List<String>, uid: String) {
        deleteLinksByIds(ids, uid, 0, 2)
    }
}
