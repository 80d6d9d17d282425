package com.aldenor.android.bach.videoeditor

import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build

/**
 * Whether this device can make lyrics videos: the compiler encodes H.264 through MediaCodec and
 * muxes with MediaMuxer, so it needs Android 4.3 and an AVC encoder.
 */
object VideoEditor {
    fun isAvailable(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false
        return MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
            info.isEncoder && info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_AVC, true) }
        }
    }
}
