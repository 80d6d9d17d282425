/*
 * Gets a track's media ready for the lyrics video flow and reports the result through
 * GenerateCallback. download() goes straight to onMediaReady when the media already has fileStatus
 * 3 and a file. Otherwise it shows a LyricsLoadingDialog, subscribes to the event bus and starts a
 * download. handleDownloadStatusChanged then updates progress, reports errors, or moves on once
 * the download completes. onMediaReady first prepares the poster backgrounds on the io scheduler,
 * then runs the decrypt task from MediaManager.createTask. It delivers the emitted Media, or the
 * error, on the main thread. cancel() disposes that chain and unsubscribes from the bus.
 */
package com.aldenor.android.bach.share.lyricsvideo

import android.app.Activity
import android.graphics.Bitmap
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.event.MediaErrorEvent
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.storage.StoragePaths
import com.aldenor.android.bach.common.utils.BitmapSaver
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.FileUtil
import com.aldenor.android.bach.device.DecryptMediaObservable
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.videoeditor.VideoBitmapDecoder
import com.aldenor.android.common.ErrorCode
import com.bytedance.common.utility.f
import com.ss.android.messagebus.Subscriber
import com.ss.android.messagebus.ThreadMode
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Callable

/**
 * A generator helping download and decode lyrics video
 */
class LyricsVideoGenerator(
        val activity: Activity,
        private val videoId: String,
        private val trackId: String,
        val callback: GenerateCallback
) {

    interface GenerateCallback {
        fun onResult(media: Media?, errorCode: ErrorCode)
    }

    private var loadingDialog: LyricsLoadingDialog? = null
    /**
     * Holds the running preparation chain so cancel can dispose it; it is cleared once a result or
     * error arrives.
     */
    private var downloadDisposable: Disposable? = null

    fun download() {
        val activity = activity
        val media = MediaManager.getMedia(videoId, 1)
        if (media.fileStatus == 3 && media.file != null) {
            f.c(TAG, "track already downloaded: ${media.file?.absolutePath}")
            onMediaReady(media)
        } else {
            f.c(TAG, "track not download, download now")
            // Download track
            loadingDialog = LyricsLoadingDialog(activity).apply {
                show()
            }
            // Registering before the download starts means no status event for this video is
            // missed; the error path, the completion path and cancel each unregister again.
            EventBusHelper.register(this)
            MediaManager.downloadMedia(activity, trackId, videoId, 1, QUALITY.higher)
        }
    }

    /**
     * Ignores the upstream value and hands back the same decrypt observable, so flatMap starts
     * decryption only after background preparation has finished.
     */
    private class DownloadTaskMapper(
            private val decryptObservable: DecryptMediaObservable)
        : Function<Any, DecryptMediaObservable> {
        override fun apply(t: Any): DecryptMediaObservable {
            // The fromCallable block ends in forEach, so the value it emits is Unit and this cast
            // holds.
            return mapToTask(t as Unit)
        }


        fun mapToTask(t: Unit): DecryptMediaObservable {
            return decryptObservable
        }
    }

    fun cancel() {
        downloadDisposable?.dispose()
        EventBusHelper.unregister(this)
    }

    @Subscriber(mode=ThreadMode.UI)
    fun handleDownloadStatusChanged(event: MediaErrorEvent) {
        f.c(TAG, "handleDownloadStatusChanged invoked, " +
                "downloadStatus: ${event.media.fileStatus}")
        // The bus delivers every MediaErrorEvent here, so events for other videos are skipped.
        if (event.media.vid == videoId) {
            // An error is checked before any status, so a failed event ends the flow and reports a
            // null media even if its status has changed.
            if (event.error != ErrorCode.success()) {
                loadingDialog?.dismiss()
                EventBusHelper.unregister(this)
                callback.onResult(null, event.error)
            } else if (event.media.fileStatus == 3) {
                f.c(TAG, "track download complete, filePath: " +
                        "${event.media.file?.absolutePath}")
                loadingDialog?.dismiss()
                EventBusHelper.unregister(this)
                onMediaReady(event.media)
            } else if (event.media.fileStatus == 2) {
                // downloadProgress is scaled to the dialog's fraction: a value of 45 becomes 0.45.
                loadingDialog?.setProgress(event.media.downloadProgress.toFloat() / 100)
            }
        }
    }

    /**
     * Rechecks readiness because this is also reached from the event path; if fileStatus is not 3
     * or the file is null, nothing runs and the callback is not called.
     */
    private fun onMediaReady(media: Media) {
        if (media.fileStatus == 3 && media.file != null) {
            val decryptObservable = MediaManager.createTask(media);
            downloadDisposable = Observable.fromCallable(Callable {
                LyricsPosterBackgrounds.backgroundIds.forEach {
                    val mediaImagePath = StoragePaths.getLyricsVideoPath(activity, it)
                    // Backgrounds are only copied and rendered when their video file is missing,
                    // so later runs skip this work.
                    if (!File(mediaImagePath).exists()) {
                        FileUtil.copyRawResource(activity, it, mediaImagePath)
                        // Decodes the copied file into a bitmap and stores it at the image path as
                        // WEBP at quality 100.
                        val posterImage = VideoBitmapDecoder.decode(mediaImagePath)
                        val path = StoragePaths.getLyricsImagePath(activity, it)
                        BitmapSaver.saveBitmap(posterImage, File(path), Bitmap.CompressFormat.WEBP, 100)
                    }
                }
            })
                    .flatMap(DownloadTaskMapper(decryptObservable))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // Clearing the field after delivery means a later cancel has nothing left
                        // to dispose.
                        callback.onResult(it as Media, ErrorCode.success())
                        downloadDisposable = null
                    },
                            Consumer<Throwable> {
                                callback.onResult(null, ErrorCode.fromThrowable(it))
                                downloadDisposable = null
                            })
        }
    }

    companion object {
        private const val TAG = "LyricsVideoFragmentEnvironmentProcessor"
    }
}
