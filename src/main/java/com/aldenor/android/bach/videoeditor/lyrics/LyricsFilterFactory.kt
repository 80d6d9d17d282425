/*
 * Maps a style type to a lyrics filter: 0 gives the simple filter, 1 the centered one, and any
 * other value throws UnsupportedOperationException.
 */
package com.aldenor.android.bach.videoeditor.lyrics

import android.content.res.Resources
import com.aldenor.android.bach.playing.lyrics.Sentence

object LyricsFilterFactory {

    fun createFilter(
        type: Int,
        res: Resources,
        sentenceList: List<Sentence>?,
        videoWidth: Float
    ): LyricsFilter {
        when (type) {
            0 -> return SimpleLyricsFilter(res, sentenceList, videoWidth)
            1 -> return CenteredLyricsFilter(res, sentenceList, videoWidth)
            else -> {
                throw UnsupportedOperationException()
            }
        }
    }
}
