package com.aldenor.android.bach.videoeditor

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Build

/**
 * Whether lyrics videos can be made here: the editor encodes H.264, so the device needs an AVC
 * encoder (API 18 and up).
 */
object VideoEditor {
    fun isAvailable(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return false
        return MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info: MediaCodecInfo ->
            info.isEncoder && info.supportedTypes.any { it.equals("video/avc", ignoreCase = true) }
        }
    }
}
