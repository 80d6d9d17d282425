/*
 * Keeps Media records for vids in an in-memory map in front of playerMediaDao, and talks to the
 * PlayingApi service for player info and usage. Lookups check the map first, then the DAO, and a
 * DAO hit is put in the map. Update methods change the cached object, if there is one, and then
 * write to the DAO, so both stay in step. Each network method returns a Request at once; its
 * callback later posts either the data or the error into it. A player info response is merged into
 * the existing Media and saved through saveMedia.
 */
package com.aldenor.android.bach.device

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.common.utils.FileUtil
import com.aldenor.android.bach.playing.PlayerInfoResponse
import com.aldenor.android.bach.playing.net.PlayingApi
import com.aldenor.android.bach.playing.net.UsageResponse
import com.aldenor.android.bach.playing.net.UsageState
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.net.ResultCallback
import com.bytedance.common.utility.f
import java.io.File

/**
 * Process-wide cache of Media keyed by vid, read through to playerMediaDao. Cache entries are shared
 * objects, so changes made through one caller are visible to every other holder.
 */
object MediaManager2 : CommonDataManager() {
  /**
   * The capacity of 100 is only a starting size; entries are taken out only by removeMedia.
   */
  private val cache = HashMap<String, Media>(100)

  /**
   * Returns null when neither the map nor the DAO has the vid; that miss is not remembered, so the
   * next call asks the DAO again.
   */
  fun getMedia(vid: String): Media? {
    var media = cache[vid]
    if (media == null) {
      media = playerMediaDao.getMediaById(vid)
    }
    if (media != null) {
      cache[vid] = media
    }
    return media
  }

  /**
   * Treats a record as unusable when it has expired or has no playerInfoUrl. Example: timestamp
   * 1000, now 6000 and expiry 4000 gives 5000 > 4000, so the result is null. An age exactly equal
   * to the expiry still counts as fresh, and a stale entry stays in the map.
   */
  fun getFreshMedia(vid: String, playerCacheExpiryTimeMs: Long): Media? {
    var media = cache[vid]
    if (media == null) {
      media = playerMediaDao.getMediaById(vid)
    }
    if (media != null) {
      val timestamp = media.timestamp
      if (System.currentTimeMillis()-timestamp>playerCacheExpiryTimeMs || media.playerInfoUrl.length == 0) {
        media = null
      } else {
        cache[vid] = media
      }
    }
    return media
  }

  /**
   * A newly created Media is cached but not written to playerMediaDao here.
   */
  fun getOrCreateMedia(vid: String, type: Int): Media {
    var media = cache[vid]
    if (media == null) {
      media = playerMediaDao.getMediaById(vid)
    }
    if (media == null) {
      media = Media()
      media.title = ""
      media.vid = vid
      media.infoType = type
      // fileStatus 0 is the state that mergeMedia later raises to 1.
      media.fileStatus = 0
    }
    cache[vid] = media
    return media!!
  }

  fun updateDownloadProgress(vid: String, state: Int, downloadProgress: Int): Boolean {
    cache[vid]?.run {
      this.fileStatus = state
      this.downloadProgress = downloadProgress
    }
    // The cached copy is changed even when no database row exists; true only if the DAO reports at
    // least one changed row.
    return playerMediaDao.updateDownloadProgress(vid, state, downloadProgress) > 0
  }

  fun updateDownloadInfo(vid: String, file: File?, format: Int, key: String,
                         playerInfoUrl: String): Boolean {
    cache[vid]?.run {
      this.file = file
      this.format = format
      this.decryptKey = key
      this.playerInfoUrl = playerInfoUrl
    }
    // The DAO takes playerInfoUrl before the key, unlike this method's own parameter order.
    return playerMediaDao.updateMediaFile(vid, file, format, playerInfoUrl, key) > 0
  }

  /**
   * The Retrofit service is built on the first network call, not when the object loads.
   */
  private val service: PlayingApi by lazy {
    RetrofitFactory.createService(PlayingApi::class.java)
  }

  fun fetchUsage(): Request<UsageState?> {
    val request = Request<UsageState?>()
    enqueue(service.getMyUsage(), UsageCallback(request))
    return request
  }

  class UsageCallback(private val request: Request<UsageState?>) : ResultCallback<UsageResponse> {
    override fun onSuccess(id: RequestToken, data: UsageResponse) {
      super.onSuccess(id, data)
      val download = data.download
      // Only the first usage entry is posted. An empty list posts null with the log id, while a
      // failure posts null with the error code.
      if (download.size > 0) {
        request.postResultWithLogId(download[0], data.statusInfo.logId)
      } else {
        request.postResultWithLogId(null, data.statusInfo.logId)
      }
    }

    override fun onFailure(id: RequestToken, error: ErrorCode) {
      super.onFailure(id, error)
      request.postResult(null, error)
    }
  }

  fun uploadUsage(trackId: String): Request<Boolean?> {
    val request = Request<Boolean?>()
    // The track id is sent inside brackets, so "abc" is sent as "[abc]".
    enqueue(service.uploadMyUsage("[$trackId]"), UploadUsageCallback(request))
    return request
  }

  class UploadUsageCallback(private val request: Request<Boolean?>) : ResultCallback<UsageResponse> {
    override fun onSuccess(id: RequestToken, data: UsageResponse) {
      super.onSuccess(id, data)
      request.postResultWithLogId(true, data.statusInfo.logId)
    }

    override fun onFailure(id: RequestToken, error: ErrorCode) {
      super.onFailure(id, error)
      request.postResult(null, error)
    }
  }

  fun fetchPlayerInfo(vid: String, type: Int, groupId: String = ""): Request<Media?> {
    val future = service.getPlayerInfo(vid)
    val request: Request<Media?> = Request()
    enqueue(future, PlayerInfoCallback(vid, type, groupId, request))
    return request
  }

  class PlayerInfoCallback(private val vid: String,
                           private val type: Int,
                           private val groupId: String,
                           private val request: Request<Media?>) : ResultCallback<PlayerInfoResponse> {
    override fun onSuccess(id: RequestToken, data: PlayerInfoResponse) {
      super.onSuccess(id, data)
      val playerInfo = data.playerInfo!!
      // Reuses the cached or stored object, so fields the response does not set, such as file and
      // download progress, are kept.
      val media = cache[vid] ?: playerMediaDao.getMediaById(vid) ?: Media()
      media.apply {
        this.vid = this@PlayerInfoCallback.vid
        this.authorization = playerInfo.authorization
        this.mediaId = playerInfo.mediaId
        this.playerVersion = playerInfo.playerVersion
        this.playerInfoUrl = playerInfo.urlPlayerInfo
        // A new timestamp and a filled playerInfoUrl make getFreshMedia accept this record until
        // it expires.
        this.timestamp = System.currentTimeMillis()
        this.infoType = type
        // The group id is stored in title and is empty when the caller leaves it out.
        this.title = groupId
      }
      saveMedia(media)
      request.postResultWithLogId(media, data.statusInfo.logId)
    }

    override fun onFailure(id: RequestToken, error: ErrorCode) {
      super.onFailure(id, error)
      request.postResult(null, error)
    }
  }

  /**
   * Replaces any cached object for this vid, so anyone still holding the old object no longer sees
   * later changes.
   */
  fun saveMedia(media: Media) {
    this.cache[media.vid] = media
    playerMediaDao.upsert(media)
  }

  /**
   * With a cached entry, name and type are copied into it, and state 0 becomes 1 along with
   * fileType. The cached object is what gets upserted, but the argument is what gets returned.
   * The cache is not filled when the vid was absent.
   */
  fun mergeMedia(media: Media): Media {
    val cachePiece = cache[media.vid]
    val dbPiece = if (cachePiece != null) {
      cachePiece.apply {
        title = media.title
        infoType = media.infoType
        if (fileStatus == 0) {
          fileStatus = 1
          infoType = media.infoType
          fileType = media.fileType
        }
      }
    } else {
      media
    }
    // The timestamp is set on whichever object is written, which is the cached one when one
    // exists.
    dbPiece.timestamp = System.currentTimeMillis()
    playerMediaDao.upsert(dbPiece)
    return media
  }

  fun fetchMediaList(timestamp: Long, limit: Int): List<Media> {
    val mediaList = playerMediaDao.getRecentMedia(timestamp, limit)
    for (piece in mediaList) {
      // Each loaded row replaces the cached object for its vid.
      this.cache[piece.vid] = piece
    }
    return mediaList
  }

  /**
   * An empty playerInfoUrl and a zero timestamp make getFreshMedia return null for this vid. The
   * database row is loaded and updated on its own, not through the cached object.
   */
  fun resetMediaDownload(vid: String) {
    cache[vid]?.run { this.playerInfoUrl = "" }
    cache[vid]?.run { this.timestamp = 0 }
    val dbMedia = playerMediaDao.getMediaById(vid)
    dbMedia?.run { this.playerInfoUrl = "" }
    dbMedia?.run { this.timestamp = 0 }
    dbMedia?.run {
      playerMediaDao.update(this)
    }
  }

  fun removeMedia(vid: String) {
    cache.remove(vid)
    playerMediaDao.deleteMedia(vid)
  }

  /**
   * Acts only when the vid is cached: it deletes the local file, resets the download fields and
   * writes the cached object. For a vid that is not cached, nothing changes and count is null.
   */
  fun clearDownloadInfo(vid: String) {
    val count = cache[vid]?.run {
      this.file?.run { FileUtil.removeFileByFile(this) }
      this.infoType = 0
      this.fileType = 0
      this.file = null
      this.format = 0
      this.downloadProgress = 0
      this.fileStatus = 0
      this.decryptKey = ""
      this.title = ""
      playerMediaDao.update(this)
    }
    f.b("MediaManager", "clearDownloadInfo@MediaRepository [count:$count, vid:$vid]")
  }
}
