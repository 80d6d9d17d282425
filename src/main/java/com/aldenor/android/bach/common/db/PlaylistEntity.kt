/*
 * Room entity for the playlist table that also converts to and from PlaylistInfo. bindPlaylistInfo
 * fills the stored columns from a PlaylistInfo plus a share URL passed in separately, and
 * toPlaylistInfo builds a new PlaylistInfo from them. Cover, background and tags pass through type
 * converters so that each fits in a single column. The owner and tracks fields are marked @Ignore,
 * so Room never writes or reads them and they exist only in memory.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters
import com.aldenor.android.bach.common.db.converter.TagListConverter
import com.aldenor.android.bach.common.db.converter.UrlInfoConverter
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.info.UrlInfo

@Entity(tableName = "playlist", indices = arrayOf(Index("playlistId"), Index("ownerId")))
class PlaylistEntity {
    @PrimaryKey
    @ColumnInfo(name = "playlistId")
    var id = ""

    var title = ""
    var description = ""

    @TypeConverters(UrlInfoConverter::class)
    var urlCover = UrlInfo()

    @TypeConverters(UrlInfoConverter::class)
    var urlBackground = UrlInfo()
    @ColumnInfo(name = "countTracks")
    var trackCount = 0

    @TypeConverters(TagListConverter::class)
    var tags = arrayListOf<String>()
    var timeCreated = 0L
    var timeUpdated = 0L
    var duration = 0L
    @ColumnInfo(name = "isCollected")
    var collected = false
    var isPublic = false
    var countCollected = 0L
    var countShared = 0
    var countPlayed = 0
    var countComments = 0
    var ownerId = ""
    var shareUrl = ""
    @ColumnInfo(name = "isFeatured")
    var featured = false

    @Ignore
    var owner: User? = null

    @Ignore
    var tracks = arrayListOf<Track>()

    fun bindPlaylistInfo(item: PlaylistInfo, shareUrl: String) {
        id = item.id
        title = item.title
        description = item.description
        urlCover = item.urlCover
        urlBackground = item.urlBackground
        trackCount = item.countTracks

        // Tags are appended to the existing list rather than replacing it, so calling this on an
        // entity that already holds tags keeps the old ones.
        tags.addAll(item.tags)
        timeCreated = item.timeCreated
        timeUpdated = item.timeUpdated
        duration = item.duration
        collected = item.state.isCollected

        isPublic = item.isPublic
        countCollected = item.stats.countCollected
        countComments = item.stats.countComments
        countPlayed = item.stats.countPlayed
        countShared = item.stats.countShared
        ownerId = item.owner.id

        this.shareUrl = shareUrl
        featured = item.isFeatured

        // owner is built here only in memory; after a load from the database it is null, and only
        // ownerId remains.
        owner = User()
        owner?.let {
            it.id = item.owner.id
            it.avatarUrl = item.owner.urlAvatar
            it.nickname = item.owner.nickname
            it.uniqueName = item.owner.uniqueName
        }
    }

    fun toPlaylistInfo(): PlaylistInfo {
        val res = PlaylistInfo()

        res.id = id
        res.title = title
        res.description = description
        res.urlCover = urlCover
        res.urlBackground = urlBackground

        res.countTracks = trackCount
        // The same list object is assigned, so later changes to res.tags also change this entity's
        // tags.
        res.tags = tags
        res.timeCreated = timeCreated
        res.timeUpdated = timeUpdated
        res.duration = duration

        res.state.isCollected = collected
        res.isPublic = isPublic
        res.shareUrl = shareUrl

        res.stats.countCollected = countCollected
        res.stats.countComments = countComments
        res.stats.countPlayed = countPlayed
        res.stats.countShared = countShared

        res.isFeatured = featured
        // When owner is null, as for an entity read back by Room, ownerId is not copied and
        // res.owner keeps whatever values PlaylistInfo starts it with.
        owner?.let { owner ->
            res.owner.id = ownerId
            res.owner.nickname = owner.nickname
            res.owner.uniqueName = owner.uniqueName
            res.owner.urlAvatar = owner.avatarUrl
        }
        return res
    }
}
