/*
 * Holds one combined search result in app-side types: a list for each kind of entity, a topItems
 * list, and a flag for each kind telling whether more of that kind can be fetched.
 */
package com.aldenor.android.bach.search.model

import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.common.BaseInfo

/**
 * Every list defaults to an empty ArrayList and every flag to false, so an empty result needs no
 * arguments. The flags are var so they can be set after construction. There is no flag for
 * topItems.
 */
data class AllResult(
        val tracks: ArrayList<Track> = arrayListOf(),
        val users: ArrayList<User> = arrayListOf(),
        val playlists: ArrayList<PlaylistEntity> = arrayListOf(),
        val albums: ArrayList<Album> = arrayListOf(),
        val artists: ArrayList<ArtistEntity> = arrayListOf(),
        val topItems: ArrayList<BaseInfo> = arrayListOf(),
        var hasMoreTracks: Boolean = false,
        var hasMoreUsers: Boolean = false,
        var hasMoreAlbums: Boolean = false,
        var hasMoreArtists: Boolean = false,
        var hasMorePlaylists: Boolean = false
)
