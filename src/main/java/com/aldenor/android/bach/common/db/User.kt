/*
 * Stores a user in the user table and fills it from a UserInfo. updateFrom copies the profile
 * fields and then calls updateStats for the collection counters, so one call refreshes both.
 * playlists and avatarRect are not columns and are left untouched. The nested converter stores the
 * account source as an integer.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverter
import android.arch.persistence.room.TypeConverters
import com.aldenor.android.bach.common.db.converter.UrlInfoConverter
import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.bach.common.info.UserAccountSource
import com.aldenor.android.bach.common.info.UserInfo
import com.aldenor.android.bach.common.info.UserStats

@Entity(tableName = "user")
class User {

    /**
     * Stored in the uid column, which every UserDao query filters on.
     */
    @ColumnInfo(name = "uid")
    @PrimaryKey
    var id = ""

    var shortId = ""

    var nickname = ""

    var uniqueName = ""

    var birthday = ""

    @TypeConverters(UrlInfoConverter::class)
    var avatarUrl = UrlInfo()

    @ColumnInfo(name = "backgroundUrl")
    @TypeConverters(UrlInfoConverter::class)
    var urlBackground = UrlInfo()

    var gender = "unknown"

    var signature = ""

    var region = ""

    /**
     * Stored as an int through the nested converter below.
     */
    @TypeConverters(UserAccountSourceConverter::class)
    var userSource = UserAccountSource.MOBILE

    var countRecentlyPlayed = 0
    var countTrackCollection = 0
    var countAlbumCollection = 0
    var countArtistCollection = 0
    var countPlaylistCollection = 0

    @Ignore
    var playlists = arrayListOf<PlaylistEntity>()

    /**
     * The crop of the avatar picture; not stored in the user table.
     */
    @Ignore
    var avatarRect: android.graphics.Rect? = null

    /**
     * Can also be called alone to refresh just the five counters.
     */
    fun updateStats(stats: UserStats) {
        this.countRecentlyPlayed = stats.countRecentlyPlayed
        this.countTrackCollection = stats.countTrackCollection
        this.countAlbumCollection = stats.countAlbumCollection
        this.countArtistCollection = stats.countArtistCollection
        this.countPlaylistCollection = stats.countPlaylistCollection
    }

    fun updateFrom(userInfo: UserInfo) {
        this.id = userInfo.id
        this.shortId = userInfo.shortId
        this.nickname = userInfo.nickname
        this.uniqueName = userInfo.uniqueName
        this.birthday = userInfo.birthday
        this.avatarUrl = userInfo.urlAvatar
        this.urlBackground = userInfo.urlBackground
        this.gender = userInfo.gender
        this.signature = userInfo.signature
        this.region = userInfo.region
        this.userSource = userInfo.userSource
        updateStats(userInfo.stats)
    }

    /**
     * Writes MOBILE as 0 and FACEBOOK as 1. On reading, 0 gives MOBILE and every other int gives
     * FACEBOOK, so both 1 and 7 read back as FACEBOOK.
     */
    class UserAccountSourceConverter {
        @TypeConverter
        fun toUserAccountSource(int: Int): UserAccountSource = when (int) {
            0 -> UserAccountSource.MOBILE
            else -> UserAccountSource.FACEBOOK
        }

        @TypeConverter
        fun fromUserAccountSource(userAccountSource: UserAccountSource): Int = when (userAccountSource) {
            UserAccountSource.MOBILE -> 0
            UserAccountSource.FACEBOOK -> 1
        }
    }
}
