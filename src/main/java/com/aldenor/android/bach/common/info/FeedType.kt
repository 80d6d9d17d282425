/*
 * Lists four lowercase feed kinds: album, playlist, track and artist.
 */
package com.aldenor.android.bach.common.info

enum class FeedType {
    album,
    playlist,
    track,
    artist,
}
