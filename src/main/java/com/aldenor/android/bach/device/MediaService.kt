/*
 * Android Service that downloads or plays Media for bound clients and watches the download
 * directory for deleted files. Binder calls and file events become messages on MediaQueueThread,
 * whose handler calls back into startMedia, pauseMedia, cancelMedia and deleteMedia here. Each
 * status change is written to MediaRepository and reported to one registered MediaInfoListener.
 * updateTrack with status 3 or 4 asks the queue to check again, which lets the next queued media
 * start. onCreate must run before anything is queued, because it starts the queue thread.
 */
package com.aldenor.android.bach.device

import android.app.Service
import android.content.Intent
import android.os.FileObserver
import android.os.IBinder
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.utils.FileUtil
import com.aldenor.android.bach.device.event.DownloadSuccessEvent
import com.aldenor.android.bach.playing.net.UsageState
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.bach.device.MediaManager2 as MediaRepository
import com.aldenor.android.common.router.SceneState
import com.aldenor.android.common.AppUtil
import com.bytedance.common.utility.f
import com.ss.android.socialbase.downloader.downloader.e
import java.io.File

class MediaService : Service() {

    private val sceneState = SceneState(PageRegistry.downloadPage)

    private val dataLogger = SceneDataLogFactory.create(sceneState)

    /**
     * Shared download fetcher; its hasMedia() acts as the busy flag that allows one download at a
     * time.
     */
    private val downloader = MediaFetcher.obtain(this, false)

    private val mediaQueue = MediaQueueThread(this)

    /**
     * A single listener slot: registering replaces it, and unregistering clears it whatever
     * argument is given.
     */
    private var listener: MediaInfoListener? = null

    /**
     * File Observer
     */

    private val fileObserver = object : FileObserver(MediaManager.TRACK_DIR!!.path) {

        // For example, a DELETE event for "a.mp4" is looked up as File(TRACK_DIR, "a.mp4").path,
        // matching the whole paths held in pathToId.
        override fun onEvent(event: Int, path: String?) {
            // path is relative to the watched download directory; the path-to-id map holds whole
            // paths.
            if (path == null) {
                return
            }
            when (event) {
                FileObserver.DELETE -> {
                    val vid = MediaManager.pathToId[File(MediaManager.TRACK_DIR, path).path]
                    if (vid != null) {
                        val media = MediaRepository.getMedia(vid)
                        if (media != null) {
                            // delete message
                            mediaQueue.dispatch(10009, media)
                        }
                    }
                }
                // The watched directory itself was removed, so every known download is cleared
                // through message 11000.
                FileObserver.DELETE_SELF -> {
                    mediaQueue.recoverDownloads()
                }
            }
        }

    }

    /**
     * The observer starts before the queue thread, so a deletion can be dispatched before the
     * handler exists and is then dropped.
     */
    override fun onCreate() {
        super.onCreate()
        fileObserver.startWatching()
        mediaQueue.start()
    }

    /**
     * HandlerThread.quit ends the looper without running messages still pending.
     */
    override fun onDestroy() {
        super.onDestroy()
        fileObserver.stopWatching()
        mediaQueue.quit()
    }

    /**
     * Service Client
     */

    private val serviceBinder = object : IMediaService.MediaServiceStub() {

        // The media is merged into the repository first, and the merged result is enqueued with
        // downloadCount 0.
        override fun setCurrentMedia(media: Media?) {
            if (media != null) {
                val m = MediaRepository.mergeMedia(media)
                m.let(mediaQueue::enqueue)
            }
        }

        override fun registerListener(mediaListener: MediaInfoListener?) {
            listener = mediaListener
        }

        override fun unregisterListener(mediaListener: MediaInfoListener?) {
            listener = null
        }

        /**
         * UI操作 MediaSource 2 Service
         */
        override fun setMediaSource(code: Int, id: String?) {
            // The code is forwarded as the message `what`, so it must be one of MediaQueueThread's
            // codes; ids unknown to the repository are ignored.
            if (id != null) {
                val media = MediaRepository.getMedia(id)
                if (media != null) {
                    mediaQueue.dispatch(code, media)
                }
            }
        }

        // Reports busy while anything waits in the queue or the download fetcher holds a media.
        override fun isPlaying(): Boolean {
            return !mediaQueue.isQueueEmpty() || downloader.hasMedia()
        }

    }

    override fun onBind(intent: Intent?): IBinder? {
        return serviceBinder
    }

    /**
     * 需要在外部检查媒体是否启动了下载
     */
    fun startMedia(media: Media): Boolean {
        // Returning true lets the queue drop the media; only a busy downloader sets it to false.
        var handled = true
        val file = media.file
        // fileStatus 2 and 3 are checked first; when the file is missing, the download info is
        // reset to status 0 and the code falls through to start the media again.
        when (media.fileStatus) {
            2 -> {
                if (file == null || !file.exists()) {
                    // 下载失败 文件丢失
                    updateTrackFile(media.vid, 0, null, "", "")
                } else if (media.format > 0) {
                    // 下载失败 文件存在
                    val task = e.a(AppUtil.context).d(media.format)
                    // Here media.format is the id passed to e's calls; if E() is true the media is
                    // marked status 3 at 100, otherwise cancelMedia is called, and either way the
                    // queue drops it.
                    if (task != null) {
                        // 下载失败 Task存在
                        if (task.E()) {
                            // Task文件可以访问
                            updateTrack(media, 3, 100)
                            // Returning true removes the media from the queue.
                            return true
                        } else {
                            // Task文件丢失 需要清理缓存并重新下载
                            cancelMedia(media)
                            return true
                        }
                    } else {
                        // Task不存在
                        updateTrackFile(media.vid, 0, null, "", "")
                    }
                }
            }
            3 -> {
                if (file == null || !file.exists()) {
                    // 下载成功 文件丢失
                    updateTrackFile(media.vid, 0, null, "", "")
                } else {
                    updateTrack(media, 3, 100)
                    return true
                }
            }
        }
        // Bit 4 of fileType selects download or playback: fileType 5 gives 5 and 4 = 4, so it
        // downloads, while fileType 3 plays.
        if ((media.fileType and 4) == 4) {
            // 下载
            if (!DownloadQuotaManager.hasQuotaLeft()) {
                // Without quota the media gets status 4, which posts a queue check, and handled
                // stays true so the queue drops it.
                updateTrack(media, 4)
            } else {
                updateTrack(media, 1, 0)
                // The media is attached before the quota check, so the downloader counts as busy
                // while fetchUsage is in progress.
                if (!downloader.hasMedia()) {
                    downloader.attachMedia(media)
                    checkQuotaAndDownload(media)
                } else {
                    // downloader busy, media stays queued
                    handled = false
                }
            }
        } else {
            // 播放
            updateTrack(media, 1, 0)
            // Playback uses its own fetcher from obtain(this) rather than the shared download
            // fetcher.
            val ttpFetcher = MediaFetcher.obtain(this)
            ttpFetcher.attachMedia(media)
            ttpFetcher.fetchPlayerInfo()
        }
        return handled
    }

    /**
     * User Pause
     */
    fun pauseMedia(media: Media) {
        f.b("MediaManager", "onMediaPaused@MediaService [track:${media.vid} , downloadId: ${media.format}]")
        // Status 4 afterwards lets the queue move on to the next media.
        e.a(AppUtil.context).a(media.format)
        updateTrack(media, 4)
    }

    /**
     * Errors
     */
    fun cancelMedia(media: Media) {
        e.a(AppUtil.context).c(media.format)
    }

    /**
     * The file is removed, the e call and the repository clear run, and the listener is told
     * success with the media's status code.
     */
    fun deleteMedia(media: Media) {
        val vid = media.vid
        val file = media.file
        if (file != null) {
            FileUtil.removeFileByFile(file)
        }
        e.a(AppUtil.context).b(media.format)
        MediaRepository.clearDownloadInfo(vid)
        listener?.onMediaStatus(vid, ErrorCode.success().code)
    }

    /**
     * Downloading
     */
    fun updateTrackFile(vid: String, status: Int, file: File?, decryptKey: String, url: String) {
        MediaRepository.updateDownloadInfo(vid, file, status, decryptKey, url)
        listener?.onMediaStatus(vid, ErrorCode.success().code)
    }

    /**
     * Progress
     */
    fun updateTrack(media: Media, status: Int, progress: Int = -1, error: ErrorCode = ErrorCode.success()): Boolean {
        val vid = media.vid
        val finalProgress = if (progress < 0) {
            0
        } else {
            progress
        }
        // The repository receives the raw progress, including -1; finalProgress is used only in
        // the log.
        val ret = MediaRepository.updateDownloadProgress(vid, status, progress)
        f.b("MediaManager", "#updateTrack: [id:$vid, status:$status, progress:$finalProgress, ret:$ret]")
        listener?.onMediaStatus(vid, error.code)
        // Callback
        if (status == 4) {
            // paused or out of quota: let the queue continue
            mediaQueue.notifyMediaAdded(media)
        } else if (status == 3) {
            // Completed media with infoType 1 advance the queue only when the usage upload's
            // handler reaches onError; other completed media advance it at once.
            if (media.infoType == 1) {
                fetchAndReport(media)
            } else {
                mediaQueue.notifyMediaAdded(media)
            }
        }
        return ret
    }

    private fun fetchAndReport(media: Media) {
        MediaRepository.uploadUsage(media.title)
            .addObserver(object : OrderedErrorHandler<Boolean?>() {

                override fun onError(result: Boolean?, error: ErrorCode) {
                    mediaQueue.notifyMediaAdded(media)
                }

            })

        // The success event is logged right away, without waiting for the upload result.
        var downloadSuccessEvent = DownloadSuccessEvent()
        downloadSuccessEvent.group_id = media.title
        dataLogger.logData(downloadSuccessEvent)
    }

    /**
     * Utils
     */
    private fun checkQuotaAndDownload(media: Media) {
        // A successful fetchUsage with quota starts fetchPlayerInfo. Without quota, the downloader
        // is released, the media gets status 4, the quota is sent through onMediaProgress and
        // today is recorded, which blocks downloads locally for the rest of the day. On failure
        // the error is passed to updateTrack.
        if (DownloadQuotaManager.hasQuotaLeft()) {
            MediaRepository.fetchUsage().addObserver(object : OrderedErrorHandler<UsageState?>() {

                override fun onError(state: UsageState?, error: ErrorCode) {
                    if (state != null && error == ErrorCode.success()) {
                        if (state.hasQuota) {
                            downloader.fetchPlayerInfo()
                        } else {
                            downloader.release()
                            updateTrack(media, 4)
                            listener?.onMediaProgress(media.vid, state.quota)
                            DownloadQuotaManager.recordDownloadToday()
                        }
                    } else {
                        downloader.release()
                        updateTrack(media, 4, -1, error)
                    }
                }

            })
        } else {
            // The quota was already used up when this was called, so the downloader attached in
            // startMedia is released at once.
            downloader.release()
            updateTrack(media, 4)
        }
    }

    companion object

}
