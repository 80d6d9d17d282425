package com.aldenor.android.bach.videoeditor

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.io.IOException

/**
 * The poster of a background video: its first frame, read by Android's MediaMetadataRetriever.
 */
object VideoBitmapDecoder {
    fun decode(path: String): Bitmap {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    ?: throw IOException("no frame in $path")
        } finally {
            retriever.release()
        }
    }
}
