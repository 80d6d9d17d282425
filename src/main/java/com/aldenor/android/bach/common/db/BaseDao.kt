/*
 * Shared Room operations for the entity DAOs. It provides insert, update and delete of the entity
 * T, a generic upsert, and writes to the group_user_link table that every implementing DAO
 * inherits. The album and artist DAOs build their library features from insertLinks, deleteLinks
 * and deleteLinksByIds, each keyed by user, link type and group type.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

interface BaseDao<T> {
    /**
     * REPLACE deletes any row with the same primary key before inserting.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: T): Long

    /**
     * Returns the number of rows matched by primary key, which is 0 when the row does not exist
     * yet.
     */
    @Update
    fun update(entity: T): Int

    @Delete
    fun delete(entity: T): Int

    object DaoHelper {
        fun <T> upsert(dao: BaseDao<T>, entity: T): Boolean {
            // Update runs first, so an existing row is changed in place. Only when no row matched
            // is the entity inserted, and the insert's row id must be positive to count as
            // success.
            return if (dao.update(entity) > 0) {
                // update success
                true
            } else if (dao.insert(entity) > 0L) {
                // insert success
                true
            } else {
                // upsert failed
                false
            }
        }
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLink(entity: GroupUserLinkEntity): Long

    /**
     * The key is (groupId, userId, groupType), so a link already present for that triple is
     * overwritten, along with its linkType and createTime.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLinks(entities: List<GroupUserLinkEntity>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEntities(entity: List<T>)

    /**
     * Clears every link of one kind for a user, whatever the group id.
     */
    @Query("DELETE FROM group_user_link WHERE userId = :uid AND linkType = :linkType AND groupType = :groupType")
    fun deleteLinks(uid: String, linkType: Int, groupType: Int)

    /**
     * Same as deleteLinks, limited to the group ids in the list.
     */
    @Query("DELETE FROM group_user_link WHERE userId = :uid AND linkType = :linkType AND groupType = :groupType AND groupId IN (:ids)")
    fun deleteLinksByIds(ids: List<String>, uid: String, linkType: Int, groupType: Int)
}
