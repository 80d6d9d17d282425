/*
 * Keeps download bookkeeping and a binding to a background media service, and turns download
 * requests into Media records handed to that service. init builds the storage-permission options,
 * starts restoreDownloads on a worker thread and, in the main process only, binds MediaService.
 * Download calls fetch or create a Media through MediaManager2, fill in its fields and pass it to
 * startDownload, which asks for permission through AcpManager. Media sent with enqueueMedia before
 * the service connects wait in pendingMedia and are flushed in onServiceConnected. Callbacks from
 * the service are turned into EventBus events and toasts.
 */
package com.aldenor.android.bach.device

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder
import android.os.RemoteException
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.VideoId
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.MediaErrorEvent
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.common.services.ThreadPoolHolder
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.acp.AcpOptions
import com.aldenor.android.common.acp.AcpManager
import java.io.File
import java.util.LinkedList
import java.util.concurrent.ConcurrentSkipListSet

object MediaManager : MediaInfoListener.MediaInfoListenerStub(), ServiceConnection {

    /**
     * Set only in onServiceConnected and cleared on disconnect or release; every call made through
     * it is skipped while it is null.
     */
    private var mediaService: IMediaService? = null
    /**
     * Guards init against running twice; set before binding and cleared again by
     * onServiceDisconnected and release.
     */
    private var connected: Boolean = false
    /**
     * True only after bindService was called, so release unbinds only what init bound.
     */
    private var bound: Boolean = false
    /**
     * Stays null until init runs, and startDownload does nothing while it is null.
     */
    private var acpOptions: AcpOptions? = null

    /**
     * external
     */
    val externalStorageDir = Environment.getExternalStorageDirectory()
    /**
     * getExternalFilesDir may return null when external storage is unavailable, so callers of
     * getDownloadDir must handle null.
     */
    internal val TRACK_DIR by lazy { AppUtil.context.getExternalFilesDir("download/track") }
    private val VIBE_DIR by lazy { AppUtil.context.getExternalFilesDir("download/vibe") }
    private val IMMERSION_DIR by lazy { AppUtil.context.getExternalFilesDir("download/immersion") }
    /**
     * A skip-list set orders its elements by comparison, so two Media that compare equal are kept
     * only once.
     */
    private val pendingMedia = ConcurrentSkipListSet<Media>()
    /**
     * Maps a downloaded file path to its vid; restoreDownloads fills it.
     */
    val pathToId = HashMap<String, String>()

    /**
     * db
     */
    private var trackRepository: TrackRepository = TrackRepository()

    fun init(context: Context) {
        if (!connected) {
            connected = true
            acpOptions = AcpOptions.Builder()
                .setPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                .setRationalBtnText(context.resources.getString(R.string.download_permission_def_rational_btn_text))
                .setRationalMessage(context.resources.getString(R.string.download_permission_def_rational_message))
                .setDeniedCloseBtnText(context.resources.getString(R.string.download_permission_def_denied_close_btn_text))
                .setDeniedSettingBtnText(context.resources.getString(R.string.download_permission_def_denied_setting_btn_text))
                .setDeniedMessage(context.resources.getString(R.string.download_permission_def_denied_message))
                .build()

            // Runs on the executor, so init returns before migration and paging finish.
            restoreDownloads()

            if (AppUtil.isMainProcess()) {
                // The Intent uses the application context, and the binding ends only in release.
                context.bindService(Intent(context.applicationContext, MediaService::class.java), this, Context.BIND_AUTO_CREATE)
                bound = true
            }
        }
    }

    fun release(context: Context) {
        if (bound) {
            val cxt = context.applicationContext
            // The listener is unregistered before unbinding, while mediaService can still reach
            // the service.
            mediaService?.unregisterListener(MediaManager)
            cxt.unbindService(MediaManager)
            bound = false
        }
        connected = false
        mediaService = null
    }

    /**
     * 1. 旧数据迁移
     * 2. 处理未完成的任务
     */
    fun restoreDownloads() {
        ThreadPoolHolder.getExecutor().submit(Runnable {

            // 1. 旧数据迁移
            DownloadStorage.migrateOldTrackInfo()

            // 2. 分页加载任务，未完成的任务标记为失败
            var ts = System.currentTimeMillis()
            // Pages 100 records at a time, moving ts down to the oldest timestamp seen; e.g. a
            // page with timestamps 900 and 700 makes the next fetch start from 700, and the loop
            // ends on the first empty page.
            while (true) {
                val task = MediaManager2.fetchMediaList(ts, 100)
                if (task.isEmpty()) {
                    break
                }
                for (t in task) {
                    // Status 1 or 2 becomes 4, the same status postDownloadError sets, and
                    // progress and error code are reset both in memory and through MediaManager2.
                    if (t.fileStatus == 1 || t.fileStatus == 2) {
                        t.fileStatus = 4
                        t.downloadProgress = 0
                        t.errorCode = 0
                        MediaManager2.updateDownloadProgress(t.vid, 4, 0)
                    }

                    if (ts > t.timestamp) {
                        ts = t.timestamp
                    }

                    t.file?.let {
                        pathToId[it.path] = t.vid
                    }
                }
            }
        })
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        mediaService = IMediaService.MediaServiceStub.asInterface(service)
        connected = true
        try {
            // A failed registration is only logged; the pending media below are still sent.
            mediaService?.registerListener(MediaManager)
        } catch (e: RemoteException) {
            com.bytedance.common.utility.f.e("MediaManager", "#onServiceConnected register listener failed")
        }

        mediaService?.let { manager ->
            pendingMedia.forEach {
                manager.setCurrentMedia(it)
            }
            // Cleared after sending, so each pending Media is handed to the service once.
            pendingMedia.clear()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        mediaService = null
        connected = false
    }

    /**
     * Type 1 maps to TRACK_DIR, 2 to VIBE_DIR and 3 to IMMERSION_DIR; any other type returns null,
     * and a missing directory is created before it is returned.
     */
    fun getDownloadDir(type: Int): File? {
        val dir: File? = when (type) {
            1 -> TRACK_DIR
            2 -> VIBE_DIR
            3 -> IMMERSION_DIR
            else -> null
        }
        if (dir != null && !dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    fun downloadTracks(context: Context, tracks: List<Track>, quality: QUALITY): Boolean {
        val dir = getDownloadDir(1)
        val isSuccess = dir?.let {

            // When the quota is reached nothing is saved or started and false is returned.
            if (DownloadQuotaManager.isDownloadAllowed()) {
                // 未达到下载上限
                val mediaList = LinkedList<Media>()
                tracks.forEach {
                    // Each track is saved to the repository before its Media is built.
                    trackRepository.saveTrackInfo(it)
                    mediaList.add(getMedia(it.getVid(), 1).apply {
                        title = it.getTrackId()
                        vid = it.getVid()
                        infoType = 1
                        fileStatus = 1
                        this.quality = quality
                        // OR-ing adds bit 4 to whatever bits the stored Media already has; e.g. 1
                        // becomes 5.
                        fileType = fileType or 4
                    })
                }
                startDownload(context, mediaList)
                // True means only that the directory exists; the download itself waits for the
                // permission result.
                dir.exists()
            } else {
                /**
                 * 达到下载上限
                 * 提示下载上限
                 */
                ToastUtil.showMessage(DownloadQuotaManager.getQuotaMessage())
                false
            }

        } ?: false
        return isSuccess
    }

    fun downloadMedia(context: Context, id: String, vid: String, type: Int, quality: QUALITY): Boolean {
        val dir = getDownloadDir(type)
        val isSuccess = dir?.let {
            val media = getMedia(vid, type).apply {
                this.title = id
                this.vid = vid
                infoType = type
                this.quality = quality
                // Unlike downloadMediaWithQuota, this sets bit 1, not bit 4, and checks no quota.
                fileType = fileType or 1
                when (type) {
                    2, 3 -> {
                        localUrl = "video/mp4"
                    }
                }
            }
            startDownload(context, listOf(media))
            dir.exists()
        } ?: false
        return isSuccess
    }
    fun downloadMediaWithQuota(context: Context, id: String, vid: String, type: Int, quality: QUALITY): Boolean {
        val dir = getDownloadDir(type)
        val isSuccess = dir?.let {

            // Only type 1 is held to the daily quota; types 2 and 3 skip it.
            if (type == 1) {
                if (!DownloadQuotaManager.isDownloadAllowed()) {
                    // 达到下载上限
                    ToastUtil.showMessage(DownloadQuotaManager.getQuotaMessage())
                    // Returns false from the let block only, so isSuccess is false and no download
                    // starts.
                    return@let false
                }
            }

            val media = getMedia(vid, type).apply {
                this.title = id
                this.vid = vid
                infoType = type
                this.quality = quality
                fileType = fileType or 4
                when (type) {
                    // Types 2 and 3 get localUrl set to "video/mp4"; type 1 keeps its stored
                    // value.
                    2, 3 -> {
                        localUrl = "video/mp4"
                    }
                }
            }
            startDownload(context, listOf(media))
            dir.exists()
        } ?: false
        return isSuccess
    }

    fun enqueueMedia(tracks: List<Media>) {
        tracks.forEach {
            // Checked per item, so if the service connects partway through, later items go to it
            // directly.
            if (mediaService == null) {
                pendingMedia.add(it)
            } else {
                mediaService?.setCurrentMedia(it)
            }
        }
    }

    fun cancelDownload(vid: String) {
        // Nothing is sent, and nothing is queued, while the service is not connected.
        mediaService?.setMediaSource(10005, vid)
    }

    /**
     * 标记下载失败并发送错误事件
     */
    fun postDownloadError(medias: List<Media>) {
        medias.forEach {
            it.apply {
                downloadProgress = 0
                fileStatus = 4
            }
            // One error event is posted per Media, after its fields are changed in place.
            EventBusHelper.post(MediaErrorEvent(it, ErrorCode.downloadError()))
        }
    }

    override fun onMediaStatus(id: String?, status: Int) {
        // A null id, or an id MediaManager2 does not know, posts nothing.
        id?.let { trackId ->
            MediaManager2.getMedia(trackId)?.let {
                com.bytedance.common.utility.f.b("MediaManager", "#updateTrack: [id:${id}, status:${it.fileStatus}]")
                EventBusHelper.post(MediaErrorEvent(it, ErrorCode.fromCode(status)))
            }
        }
    }

    override fun onMediaProgress(vid: String, count: Int) {
        // Records today's download and stores the service's count, then shows it using the
        // download_reach_quota text, with an empty format string if that text is missing.
        DownloadQuotaManager.recordDownloadToday()
        DownloadQuotaManager.downloadCount = count
        val message = String.format(
            AppUtil.getString(R.string.download_reach_quota) ?: "",
            DownloadQuotaManager.downloadCount
        )
        ToastUtil.showMessage(message)
        // Posts the vid so that subscribers can react to the download.
        EventBusHelper.post(VideoId(vid))
    }

    private fun startDownload(context: Context, mediaList: List<Media>) {
        acpOptions?.let {
            // The Media list is handed to DownloadPermissionHandler, which receives the permission
            // outcome.
            AcpManager.request(context, it, DownloadPermissionHandler(context, mediaList))
        }
    }

    fun cancelTracks(trackInfos: List<Track>) {
        trackInfos.forEach {
            // Sends one request per track, and none while the service is not connected.
            mediaService?.setMediaSource(10009, it.getVid())
        }
    }

    fun getMedia(vid: String, type: Int): Media {
        // An empty vid skips MediaManager2 and returns Media.CREATOR.getEmpty().
        val media = if (vid == "") Media.CREATOR.getEmpty() else {
            MediaManager2.getOrCreateMedia(vid, type)
        }
        return media
    }

    /**
     * Only wraps the Media; the returned observable does the work.
     */
    fun createTask(media: Media): DecryptMediaObservable {
        return DecryptMediaObservable(media)
    }
}
