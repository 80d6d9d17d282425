/*
 * Room row for the artist table: profile text, picture links stored through UrlInfoConverter,
 * counters and the collected flag. updateFromInfo fills it from an ArtistInfo. The @Ignore fields
 * (track, album and single lists, extra, the paging cursor and the picker flag) are not persisted.
 * After a database read they hold their defaults.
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
import com.aldenor.android.bach.common.info.ArtistInfo
import com.aldenor.android.bach.common.info.UrlInfo

@Entity(tableName = "artist",
        indices = [(Index(value = ["artist_id"]))])
class ArtistEntity {

    @PrimaryKey
    @ColumnInfo(name = "artist_id")
    var id: String = ""

    var name: String = ""

    // The alias list is stored in a single column through TagListConverter.
    @TypeConverters(TagListConverter::class)
    var alias: ArrayList<String> = ArrayList()

    var briefIntro: String = ""

    @ColumnInfo(name = "urlPic")
    @TypeConverters(UrlInfoConverter::class)
    var picUrl = UrlInfo()

    @ColumnInfo(name = "coverUrlPic")
    @TypeConverters(UrlInfoConverter::class)
    var coverUrl = UrlInfo()

    // These lists are not stored. They start empty on every instance, including ones Room loads.
    @Ignore
    val tracks = ArrayList<Track>()

    @Ignore
    val albums = ArrayList<Album>()

    @Ignore
    val singles = ArrayList<Album>()

    @Ignore
    private val topTracks = ArrayList<Track>()

    var countTracks: Int = 0

    var countAlbums: Int = 0

    var countSingles: Int = 0

    var countCollected: Int = 0

    var countShared: Int = 0

    @ColumnInfo(name = "isCollected")
    var collected: Boolean = false

    @Ignore
    var extra: String = ""

    // The hot-track paging cursor of this artist's page.
    @Ignore
    var trackCursor: String = ""

    // Set when the user picks this artist in the artist picker.
    @Ignore
    var selected: Boolean = false

    fun markSelected() {
        selected = true
    }

    fun getBestCover(): UrlInfo {
        // The cover image wins when its uri is non-empty. If coverUrl.uri is empty, the profile
        // picture picUrl is returned.
        return if (coverUrl.uri.isEmpty()) picUrl else coverUrl
    }

    fun updateFromInfo(info: ArtistInfo) {

        // Copies every persisted field, the primary key included, so the entity can then be
        // upserted under the artist's id.
        info.run {
            this@ArtistEntity.id = id
            this@ArtistEntity.name = name
            this@ArtistEntity.alias = alias
            this@ArtistEntity.briefIntro = briefIntro
            this@ArtistEntity.countTracks = countTracks
            this@ArtistEntity.countAlbums = countAlbums
            this@ArtistEntity.countSingles = countSingles
            // The collected and shared counts come from the nested stats object, not from
            // top-level fields.
            this@ArtistEntity.countCollected = stats.countCollected
            this@ArtistEntity.countShared = stats.countShared
            this@ArtistEntity.picUrl = urlPic
            this@ArtistEntity.coverUrl = coverUrlPic
            // A null isCollected is stored as false.
            this@ArtistEntity.collected = state.isCollected ?: false
        }
    }
}
