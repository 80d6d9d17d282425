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
     * gender defaults to "unknown" rather than empty until real user data is copied in.
     */
    public var gender: String = "unknown"
    public var signature: String = ""
    public var region: String = ""
    public var userSource: UserAccountSource = UserAccountSource.MOBILE
    public var stats: UserStats = UserStats()

    public constructor()
    /**
     * Only id and source are set here; every other field keeps its default.
     */
    public constructor(userId: String, source: UserAccountSource) : this() {
        id = userId
        userSource = source
    }

    /**
     * Copies every User field, including the five collection counts, into this object.
     */
    public fun setData(user: User) {
        id = user.getId()
        shortId = user.getShortId()
        nickname = user.getNickname()
        uniqueName = user.getUniqueName()
        birthday = user.getBirthday()
        urlAvatar = user.getUrlAvatar()
        urlBackground = user.getUrlBackground()
        gender = user.getGender()
        signature = user.getSignature()
        region = user.getRegion()
        userSource = user.getUserSource()
        // stats is updated in place rather than replaced, so anyone holding this UserStats sees
        // the new counts.
        stats.countTrackCollection = user.getCountTrackCollection()
        stats.countAlbumCollection = user.getCountAlbumCollection()
        stats.countArtistCollection = user.getCountArtistCollection()
        stats.countPlaylistCollection = user.getCountPlaylistCollection()
        stats.countRecentlyPlayed = user.getCountRecentlyPlayed()
    }

    /**
     * Builds a new User on each call. stats goes over whole through setStats, not count by count
     * as setData reads them.
     */
    public fun getData(): User {
        val user = User()
        user.setUrlAvatar(urlAvatar)
        user.setUrlBackground(urlBackground)
        user.setBirthday(birthday)
        user.setNickname(nickname)
        user.setUniqueName(uniqueName)
        user.setGender(gender)
        user.setId(id)
        user.setShortId(shortId)
        user.setRegion(region)
        user.setSignature(signature)
        user.setUserSource(userSource)
        user.setStats(stats)
        return user
    }

    public override fun getInfoId(): String = id
}
