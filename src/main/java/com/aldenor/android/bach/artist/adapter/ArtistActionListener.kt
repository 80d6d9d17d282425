/*
 * Declares the callbacks a host implements to receive artist page actions: album and track taps,
 * track menus, playback, follow changes, and artist and section taps.
 */
package com.aldenor.android.bach.artist.adapter

import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.Track

interface ArtistActionListener {

    fun onAlbumClick(album: Album, position: Int)

    fun onTrackMenuClick(track: Track)

    fun onTrackPlay(index: Int)

    fun onFollowChanged(isFollowed: Boolean, artistId: String)

    fun onArtistClick(artistId: String)

    fun onSectionClick(section: String)

    companion object ArtistActionConstants {
        val DEFAULT_TYPE = 0
        private val DEFAULT_STATE = 1
    }

}
