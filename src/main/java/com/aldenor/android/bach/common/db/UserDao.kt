/*
 * Reads, inserts and partly updates rows of the user table, keyed on the uid column.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.TypeConverters
import com.aldenor.android.bach.common.db.converter.UrlInfoConverter
import com.aldenor.android.bach.common.info.UrlInfo

@Dao
abstract class UserDao : BaseDao<User> {

    @Query("SELECT * FROM user WHERE uid = :id")
    abstract fun getUserById(id: String): User?

    @Insert
    abstract fun insertUser(user: User): Long

    /**
     * Returns the number of rows changed, which is 0 when no user has that id.
     */
    @Query("UPDATE user SET `nickname` = :nickname WHERE uid = :id")
    abstract fun updateNickname(id: String, nickname: String): Int

    /**
     * The converter writes avatarUrl in the same form that User uses for that column.
     */
    @Query("UPDATE user SET `avatarUrl` = :avatarUrl WHERE uid = :uid")
    @TypeConverters(UrlInfoConverter::class)
    abstract fun updateAvatarUrl(uid: String, avatarUrl: UrlInfo): Int

    // Inserts the user when no existing row was updated.
    fun upsertUser(user: User): String {
        // update comes from BaseDao. A result of 0 or less sends the user to insertUser, whose
        // plain @Insert aborts on a key conflict.
        if (update(user) <= 0) {
            insertUser(user)
        }
        // Returns the id whether the row was updated or inserted.
        return user.id
    }
}
