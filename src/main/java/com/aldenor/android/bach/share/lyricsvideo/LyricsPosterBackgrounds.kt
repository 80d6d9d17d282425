/*
 * Raw resource ids that LyricsVideoGenerator copies to storage and turns into poster images.
 */
package com.aldenor.android.bach.share.lyricsvideo

import com.aldenor.android.bach.R

object LyricsPosterBackgrounds {
    val backgroundIds = arrayOf(
            R.raw.lyrics_poster_bg_1,
            R.raw.lyrics_poster_bg_2
    )
}
