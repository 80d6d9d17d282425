/*
 * Enumerates the content group kinds, each pairing an integer value with a text label; toString
 * returns the label, so a GroupType in a string template prints as its label (None prints as an
 * empty string).
 */
package com.aldenor.android.common.router

enum class GroupType(val value: Int, val label: String) {
    None(0, ""),
    All(1_000_000, "music"),
    Track(1, "track"),
    Playlist(2, "playlist"),
    Album(3, "album"),
    Channel(4, "channel"),
    Artist(5, "artist"),
    User(6, "user"),
    Personalized(7, "personalized"),
    Gif(8, "gif"),
    Vibe(9, "vibes"),
    Lyrics(10, "lyrics");

    companion object {}

    override fun toString(): String {
        return label
    }
}
