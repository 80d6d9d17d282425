/*
 * Links albums to artists in a join table whose composite key lets each album and artist pair
 * appear only once.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity

@Entity(tableName = "album_artist", primaryKeys = ["album_id", "artist_id"])
class AlbumArtist {

    @ColumnInfo(name = "album_id")
    var albumId = ""

    @ColumnInfo(name = "artist_id")
    var artistId = ""

}
