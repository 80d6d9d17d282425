/*
 * Full user profile that converts to and from the User database entity. setData copies the User's
 * fields in and folds its five collection and recent-play counts into the existing stats object.
 * getData does the reverse by building a fresh User each time. Together they let a stored profile
 * be read as plain fields and written back.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.bach.common.db.User
import com.aldenor.android.common.BaseInfo

public class UserInfo : BaseInfo {
    public var id: String = ""
    public var shortId: String = ""
    public var nickname: String = ""
    public var uniqueName: String = ""
    public var birthday: String = ""
    public var urlAvatar: UrlInfo = UrlInfo()
    public var urlBackground: UrlInfo = UrlInfo()
    /**
     * Defaults to the string "unknown" rather than empty, unlike the other text fields.
     */
    public var gender: String = "unknown"
    public var signature: String = ""
    public var region: String = ""
    public var userSource: UserAccountSource = UserAccountSource.MOBILE
    public var stats: UserStats = UserStats()

    public constructor()
    /**
     * Builds a bare profile carrying only an id and an account source, so every other field keeps
     * its default.
     */
    public constructor(userId: String, source: UserAccountSource) : this() {
        id = userId
        userSource = source
    }

    public fun setData(user: User) {
        id = user.id
        shortId = user.shortId
        nickname = user.nickname
        uniqueName = user.uniqueName
        birthday = user.birthday
        urlAvatar = user.avatarUrl
        urlBackground = user.urlBackground
        gender = user.gender
        signature = user.signature
        region = user.region
        userSource = user.userSource
        // Writes into the current stats object in place, so any holder of that UserStats reference
        // sees the new counts.
        stats.countTrackCollection = user.countTrackCollection
        stats.countAlbumCollection = user.countAlbumCollection
        stats.countArtistCollection = user.countArtistCollection
        stats.countPlaylistCollection = user.countPlaylistCollection
        stats.countRecentlyPlayed = user.countRecentlyPlayed
    }

    /**
     * Builds a new User on each call. stats goes over whole through updateStats, not count by count
     * as setData reads them.
     */
    public fun getData(): User {
        val user = User()
        user.avatarUrl = urlAvatar
        user.urlBackground = urlBackground
        user.birthday = birthday
        user.nickname = nickname
        user.uniqueName = uniqueName
        user.gender = gender
        user.id = id
        user.shortId = shortId
        user.region = region
        user.signature = signature
        user.userSource = userSource
        user.updateStats(stats)
        return user
    }

    public override fun getInfoId(): String = id
}
