/*
 * Five collection and recent-play counters for a user, all starting at zero, which
 * UserInfo.setData fills from a User.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

public class UserStats : BaseInfo {
    public var countAlbumCollection: Int = 0
    public var countArtistCollection: Int = 0
    public var countPlaylistCollection: Int = 0
    public var countRecentlyPlayed: Int = 0
    public var countTrackCollection: Int = 0

    public override fun getInfoId(): String = super.getInfoId()
}
