package com.aldenor.android.bach.share.lyricsvideo

import android.app.Activity
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.event.MediaErrorEvent
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.common.ErrorCode
import com.ss.android.messagebus.Subscriber
import com.ss.android.messagebus.ThreadMode

/**
 * Gets the track's audio that a lyrics video is made on: a downloaded file at once, else it is
 * downloaded first. The callback hears the media once it has a file, or null with the error.
 */
class LyricsVideoLoader(
    private val activity: Activity,
    private val videoId: String,
    private val trackId: String,
    private val callback: Callback
) {
    interface Callback {
        fun onResult(media: Media?, errorCode: ErrorCode)
    }

    fun start() {
        val media = MediaManager.getMedia(videoId, 1)
        if (media.fileStatus == 3 && media.file != null) {
            callback.onResult(media, ErrorCode.success())
        } else {
            EventBusHelper.register(this)
            MediaManager.downloadMedia(activity, trackId, videoId, 1, QUALITY.higher)
        }
    }

    fun cancel() {
        EventBusHelper.unregister(this)
    }

    @Subscriber(mode = ThreadMode.UI)
    fun onDownloadStatusChanged(event: MediaErrorEvent) {
        if (event.media.vid != videoId) return
        if (event.error != ErrorCode.success()) {
            cancel()
            callback.onResult(null, event.error)
        } else if (event.media.fileStatus == 3) {
            cancel()
            callback.onResult(event.media, event.error)
        }
    }
}
