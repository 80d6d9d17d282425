/*
 * Maps an album between the network-side AlbumInfo and a Room row in the album table, and keeps
 * artists and tracks as in-memory lists that are not columns. updateFrom fills the entity from an
 * AlbumInfo, toAlbumInfo builds a fresh AlbumInfo back from it, and joinArtistNames formats the
 * artist list it holds.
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
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.ArtistLinkInfo
import com.aldenor.android.bach.common.info.UrlInfo

/**
 * album_id is both the primary key and indexed; urlPic and tags each fit in a single column
 * through their type converters.
 */
@Entity(tableName = "album", indices = [Index(value = ["album_id"])])
class Album() {

    @PrimaryKey
    @ColumnInfo(name = "album_id")
    var albumId = ""

    var name = ""

    var type = ""

    var subType = ""

    var intro = ""

    var company = ""

    var countTracks = 0

    @TypeConverters(UrlInfoConverter::class)
    var urlPic = UrlInfo()

    var timePublished: Long = 0

    @TypeConverters(TagListConverter::class)
    var tags = arrayListOf<String>()

    var countComment = 0

    var countCollected: Long = 0

    var countShared = 0

    @ColumnInfo(name = "isCollected")
    var collected = false

    var shareUrl = ""

    /**
     * Not a column, so an Album read back from the database has an empty list here until something
     * fills it.
     */
    @Ignore
    var artists = arrayListOf<ArtistEntity>()

    @Ignore
    var tracks = arrayListOf<Track>()

    /**
     * Overwrites every stored field and the artist list but leaves tracks as they were; counters
     * come from albumInfo.stats and the collected flag from albumInfo.state.
     */
    fun updateFrom(albumInfo: AlbumInfo, shareUrl: String) {
        albumId = albumInfo.id
        name = albumInfo.name
        type = albumInfo.type
        subType = albumInfo.subType
        intro = albumInfo.intro
        company = albumInfo.company
        countTracks = albumInfo.countTracks
        urlPic = albumInfo.urlPic
        timePublished = albumInfo.timePublished
        // Assignment keeps the same list instance as albumInfo, so later changes to either list
        // show in both.
        tags = albumInfo.tags
        countComment = albumInfo.stats.countComment
        countShared = albumInfo.stats.countShared
        countCollected = albumInfo.stats.countCollected
        // Comparing with true makes any value other than true, null included, count as not
        // collected.
        collected = albumInfo.state.isCollected == true
        this.shareUrl = shareUrl
        // Cleared first so repeated calls replace the artists instead of adding duplicates.
        artists.clear()
        albumInfo.artists.map {
            ArtistEntity().also { a ->
                a.id = it.id
                a.picUrl = it.urlPic
                a.name = it.name
            }
        }.let {
            artists.addAll(it)
        }
    }

    /**
     * Builds a new AlbumInfo instead of changing an existing one; tracks are not carried over.
     */
    fun toAlbumInfo(): AlbumInfo {
        val albumInfo = AlbumInfo()
        albumInfo.id = albumId
        albumInfo.name = name
        albumInfo.type = type
        albumInfo.subType = subType
        albumInfo.intro = intro
        albumInfo.company = company
        albumInfo.countTracks = countTracks
        albumInfo.urlPic = urlPic
        albumInfo.timePublished = timePublished
        albumInfo.tags = tags
        albumInfo.state.isCollected = collected
        albumInfo.stats.countCollected = countCollected
        albumInfo.stats.countShared = countShared
        albumInfo.stats.countComment = countComment
        albumInfo.shareUrl = shareUrl
        artists.map {
            ArtistLinkInfo().also { a ->
                a.id = it.id
                a.urlPic = it.picUrl
                a.name = it.name
            }
        }.let {
            // Appended to whatever artist list the new AlbumInfo starts with.
            albumInfo.artists.addAll(it)
        }
        return albumInfo
    }

    /**
     * Returns "" for no artists. The separator is added only once the buffer holds text, so
     * artists A and B give "A, B", while an empty first name followed by B gives just "B".
     */
    fun joinArtistNames(separate: String = ", "): String = artists.let {
        if (it.isEmpty()) {
            ""
        } else {
            val sb = StringBuffer()
            it.forEach { artist ->
                if (sb.isNotEmpty()) {
                    sb.append(separate)
                }
                sb.append(artist.name)
            }
            sb.toString()
        }
    }

}
