/*
 * Holds a vibe in the ownerVibe table and fills it from a VibeInfo. updateFrom builds a User and a
 * Track from the nested info and keeps them in the ignored owner and bgTrack fields. It stores
 * only their ids in ownerId and bgTrackId. OwnerVibeDao pages through these rows by updateTime.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters
import com.aldenor.android.bach.common.db.converter.VideoInfoConverter
import com.aldenor.android.bach.common.info.VibeInfo
import com.aldenor.android.bach.common.info.VideoInfo

@Entity(
    tableName = "ownerVibe",
    indices = [Index(value = ["vibe_id"])]
)
class OwnerVibe {
    @ColumnInfo(name = "vibe_id")
    @PrimaryKey
    var vibeId = ""
    var title = ""
    var shareUrl = ""
    @TypeConverters(VideoInfoConverter::class)
    var videoInfo = VideoInfo()

    var ownerId = ""
    /**
     * The Kotlin name differs from the column, so SQL against this table must use trackId.
     */
    @ColumnInfo(name = "trackId")
    var bgTrackId = ""
    var bgTrackStartTime = 0L
    var bgTrackDuration = 0L
    @ColumnInfo(name = "countLiked")
    var countLike = 0
    var countComment = 0
    @ColumnInfo(name = "countShared")
    var countShare = 0
    @ColumnInfo(name = "countPlayed")
    var countPlay = 0
    @ColumnInfo(name = "isLiked")
    var myVibeStat = false

    var updateTime = 0L

    /**
     * owner and bgTrack are not columns, so rows loaded from the database have them null until
     * they are set again from the stored ids.
     */
    @Ignore
    var owner: User? = null
    @Ignore
    var bgTrack: Track? = null

    @Ignore
    var extra: String = ""

    /**
     * Leaves updateTime and extra untouched, so they keep their previous values after an update.
     */
    fun updateFrom(vibeInfo: VibeInfo) {
        this.vibeId = vibeInfo.id
        val user = User()
        user.nickname = vibeInfo.owner.nickname
        user.uniqueName = vibeInfo.owner.uniqueName
        user.avatarUrl = vibeInfo.owner.urlAvatar
        user.id = vibeInfo.owner.id
        this.owner = user
        this.ownerId = user.id

        this.title = vibeInfo.title
        val track = Track()
        track.updateFrom(vibeInfo.bgTrack)
        this.bgTrack = track
        this.bgTrackStartTime = vibeInfo.bgTrackStartTime
        this.bgTrackDuration = vibeInfo.bgTrackDuration
        this.countLike = vibeInfo.stats.getLikeCount()
        this.countComment = vibeInfo.stats.getCommentCount()
        this.countShare = vibeInfo.stats.getShareCount()
        this.countPlay = vibeInfo.stats.getPlayCount()
        // The current user's own stat is what lands in the isLiked column.
        this.myVibeStat = vibeInfo.myVibeStats.getMine()
        this.shareUrl = vibeInfo.shareUrl
        this.videoInfo = vibeInfo.videoInfo

        this.bgTrackId = vibeInfo.bgTrack.id
    }
}
