package com.aldenor.android.bach.share.lyricsvideo

import android.app.Activity
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.common.ErrorCode

/**
 * The player's name for LyricsVideoGenerator: it gets the track's audio (downloading it first if
 * needed) and the local background videos a lyrics video is made on. The callback hears the
 * media once it has a file, or null with the error.
 */
class LyricsVideoLoader(
    activity: Activity,
    videoId: String,
    trackId: String,
    callback: Callback
) {
    interface Callback {
        fun onResult(media: Media?, errorCode: ErrorCode)
    }

    private val generator = LyricsVideoGenerator(activity, videoId, trackId, object : LyricsVideoGenerator.GenerateCallback {
        override fun onResult(media: Media?, errorCode: ErrorCode) = callback.onResult(media, errorCode)
    })

    fun start() = generator.download()

    fun cancel() = generator.cancel()
}
