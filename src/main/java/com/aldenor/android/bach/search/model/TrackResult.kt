/*
 * Carries one page of track search results, with optional artists, a more-pages flag and a cursor
 * string.
 */
package com.aldenor.android.bach.search.model

import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.Track

data class TrackResult(val tracks: ArrayList<Track>?,
                       val artists: ArrayList<ArtistEntity>?,
                       val hasMore: Boolean,
                       val cursor: String)
