/*
 * Join row linking one track to one artist, unique per pair.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Entity

@Entity(tableName = "track_artist", primaryKeys = arrayOf("trackId", "artistId"))
class TrackArtistEntity {
    var trackId = ""
    var artistId = ""
}
