/*
 * Holds one frame's index, thumbnail bitmap and position in the video.
 */
package com.aldenor.android.bach.share.lyricsvideo.trim

import android.graphics.Bitmap

data class FrameMetadata(
    val frameIndex: Int,
    val thumbnail: Bitmap,
    val positionInVideo: Int
)
