/*
 * Downloads one Media at a time through a chain of asynchronous steps. fetchPlayerInfo asks
 * MediaManager2 for player info, and configurePlayer passes it to a lazily built video engine. The
 * engine's a(result) callback picks a video entry, stores its decoded URL and key on the media,
 * and startDownload gives that URL to a downloader with this object as listener. Engine and
 * downloader callbacks report status codes and progress to mediaService.updateTrack. Instances are
 * pooled: recycleFetcher clears the attached media, so attachMedia must come before
 * fetchPlayerInfo, and callbacks arriving after recycling find no media and report nothing.
 */
package com.aldenor.android.bach.device

import android.util.Base64
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.quality.toResolution
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.bytedance.common.utility.f as Logger
import com.ss.android.socialbase.downloader.c.c
import com.ss.android.socialbase.downloader.exception.BaseException
import com.ss.android.socialbase.downloader.f.b
import com.ss.ttvideoengine.TTVideoEngine
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * When recycle is false, recycleFetcher only clears the media and never pools this instance.
 */
class MediaFetcher(val mediaService: MediaService, private val recycle: Boolean) : PlaybackListener, c {

    /**
     * The only per-task state; null means idle, and each callback reads it once into a local
     * before use.
     */
    private var media: Media? = null
    /**
     * Built on the first configurePlayer call, so a fetcher that fails earlier never creates an
     * engine; a pooled fetcher reuses the same engine for later tasks.
     */
    private val videoEngine by lazy { createVideoEngine() }
    private val playerEngine = com.ss.ttvideoengine.g.a()

    companion object {
        // Fetchers are pooled and handed out again after recycleFetcher
        private val pool = ConcurrentLinkedQueue<MediaFetcher>()
        fun obtain(service: MediaService, recycle: Boolean = true): MediaFetcher {
            // A pooled instance keeps the service and recycle flag it was built with, so the
            // arguments here take effect only when the pool is empty.
            return pool.poll() ?: synchronized("MediaFetcher") { MediaFetcher(service, recycle) }
        }

        fun recycleFetcher(fetcher: MediaFetcher) {
            fetcher.media = null
            // The contains check keeps a fetcher from entering the pool twice when several
            // callbacks recycle it.
            if (fetcher.recycle && !pool.contains(fetcher)) {
                pool.add(fetcher)
            }
        }
    }

    private fun createVideoEngine(): TTVideoEngine {
        return TTVideoEngine(AppUtil.context, 0).apply {
            this.a(27, 1)
            this.a(this@MediaFetcher as com.ss.ttvideoengine.h)
            this.a(this@MediaFetcher as com.ss.ttvideoengine.i)
            this.c(false)
        }
    }

    override fun a(engine: TTVideoEngine?, state: Int) {}

    fun attachMedia(media: Media) {
        this.media = media
    }

    /**
     * Throws IllegalArgumentException with no media attached. A null media or any result other
     * than ErrorCode.success() gives the track code 4 and recycles; on success the media returned
     * by the call, not the attached one, configures the player.
     */
    fun fetchPlayerInfo() {
        val track = media
        if (track == null) {
            throw IllegalArgumentException("MediaFetcher must attach a media , but mMedia is null")
        } else {
            val vid = track.vid
            MediaManager2.fetchPlayerInfo(vid, track.infoType, track.title).addObserver(object : OrderedErrorHandler<Media?>() {
                override fun onError(media: Media?, message: ErrorCode) {
                    if (media != null && message == ErrorCode.success()) {
                        configurePlayer(media)
                    } else {
                        Logger.e("MediaFetcher", "#load_player_info [vid:$vid, message:${message.message}]")
                        mediaService.updateTrack(track, 4)
                        recycleFetcher(this@MediaFetcher)
                    }
                }
            })
        }
    }

    private fun configurePlayer(media: Media) {
        // Looks up cached info by the key vid plus "_" plus the resolution of the media's quality;
        // when found, its fields go to the engine before the resolution is set.
        val info = playerEngine.a("${media.vid}_${media.quality.toResolution()}")
        if (info != null) {
            if (!info.d.isNullOrEmpty()) {
                this.videoEngine.c(info.d)
            }
            this.videoEngine.e(info.a)
        }
        this.videoEngine.a(media.quality.toResolution())
        this.videoEngine.g()
        this.videoEngine.a(media.playerVersion, media.authorization)
        this.videoEngine.d(media.mediaId)
        // The callback ignores both arguments and returns the media's playerInfoUrl as a string.
        this.videoEngine.a(object : com.ss.ttvideoengine.a_2 {
            override fun a(hashMap: Map<String, String>?, type: Int): String {
                return "${media.playerInfoUrl}"
            }
        })
        this.videoEngine.e()
    }

    /**
     * With no attached media this returns true and does nothing. An empty or missing list gives
     * the track code 4, recycles and returns false.
     */
    override fun a(result: com.ss.ttvideoengine.c.g?): Boolean {
        val items = result?.a?.g
        val track = this.media
        if (track != null) {
            if (!items.isNullOrEmpty()) {
                // Use the video whose definition matches the track's quality, else a default one
                val item = items.first()
                val bitRate = track.quality
                // Compares each item's y with the quality's enum name; with no match the first
                // item is used.
                val dslider = items.find {
                    it.y == bitRate.name
                } ?: item
                // mMainUrl holds Base64 text, and its decoded bytes become the download URL kept
                // in playerInfoUrl.
                val detailString = String(Base64.decode(dslider.mMainUrl, Base64.DEFAULT))
                track.playerInfoUrl = detailString
                track.decryptKey = dslider.mSpadea
                startDownload(track)
                return true
            } else {
                mediaService.updateTrack(track, 4)
                recycleFetcher(this@MediaFetcher)
                return false
            }
        }
        return true
    }

    private fun startDownload(media: Media) {
        // Without a directory for the media's infoType, the track gets code 4 with progress 0 and
        // the fetcher is recycled before any download starts.
        val downloadDir = MediaManager.getDownloadDir(media.infoType) ?: run {
            mediaService.updateTrack(media, 4, 0)
            recycleFetcher(this@MediaFetcher)
            return
        }
        // Uses DownloadStorage.buildFileName so new files follow the same naming as migrated ones.
        val fileName = DownloadStorage.buildFileName(media.vid, media.decryptKey.isEmpty())
        val downloadURL = media.playerInfoUrl
        val quality = media.quality
        val downloader = com.ss.android.socialbase.downloader.downloader.e.b(AppUtil.context)
                .b(downloadURL)
                .a(fileName)
                .c(downloadDir.path)
                .d(quality.name)
                .a(false)
                .b(true)
        downloader.a(this)
        // The value from j() is logged and passed on as the task id, together with the target
        // file, decrypt key and URL, through updateTrackFile.
        val taskId = downloader.j()
        Logger.c("MediaFetcher", "#doRealDownload, download id:$taskId, $downloadURL, $fileName, ${quality.name}")
        val fileTarget = File(downloadDir, fileName)
        mediaService.updateTrackFile(media.vid, taskId, fileTarget, media.decryptKey, downloadURL)
    }

    /**
     * Reports code 4 with the current progress and ErrorCode.downloadError(), then recycles even
     * when no media is attached.
     */
    override fun a(error: com.ss.ttvideoengine.f.a?) {
        val track = this.media
        if (track != null) {
            mediaService.updateTrack(track, 4, track.downloadProgress, ErrorCode.downloadError())
            Logger.e("MediaFetcher", "#onError, track:$track, error:$error")
        }
        recycleFetcher(this)
    }

    fun hasMedia(): Boolean = this.media != null

    override fun a(info: b?, exception: BaseException?) {
        Logger.c("MediaFetcher", "", exception)
        val track = this.media
        if (track != null) {
            mediaService.updateTrack(track, 4, track.downloadProgress, ErrorCode.downloadError())
        }
        recycleFetcher(this)
    }

    override fun a(info: b?) {
        val track = this.media
        if (track != null) {
            Logger.b("MediaFetcher", "${track.vid}]")
            mediaService.updateTrack(track, 4)
        }
        recycleFetcher(this)
    }

    override fun b(info: b?) {
        val track = this.media
        if (track != null && info != null) {
            // Float percentage of r() over s(), truncated, e.g. 30 and 120 give 25; when s() is 0
            // the division gives Infinity or NaN, which toInt turns into Int.MAX_VALUE or 0. This
            // callback keeps the media attached.
            val value = (info.r().toFloat() * 100 / info.s()).toInt()
            mediaService.updateTrack(track, 2, value)
            Logger.b("MediaFetcher", "${track.vid}]")
        }
    }

    override fun c(info: b?) {
        val track = this.media
        if (track != null) {
            mediaService.updateTrack(track, 4)
            Logger.b("MediaFetcher", "${track.vid}]")
        }
        recycleFetcher(this)
    }

    /**
     * d, e, f and h only log and leave the media attached.
     */
    override fun d(info: b?) {
        val track = this.media
        if (track != null) {
            Logger.b("MediaFetcher", "${track.vid}]")
        }
    }

    override fun e(info: b?) {
        val track = this.media
        if (track != null) {
            Logger.b("MediaFetcher", "${track.vid}]")
        }
    }

    override fun f(info: b?) {
        val track = this.media
        if (track != null) {
            Logger.b("MediaFetcher", "${track.vid}]")
        }
    }

    /**
     * Sets code 3 with progress 100 and then recycles.
     */
    override fun g(info: b?) {
        val track = this.media
        if (track != null) {
            mediaService.updateTrack(track, 3, 100)
            Logger.b("MediaFetcher", "${track.vid}]")
        }
        recycleFetcher(this)
    }

    override fun h(info: b?) {
        val track = this.media
        if (track != null) {
            Logger.b("MediaFetcher", "${track.vid}]")
        }
    }

    /**
     * Returns this fetcher to the pool, if it is recyclable, without reporting any status.
     */
    fun release() {
        recycleFetcher(this)
    }
}
