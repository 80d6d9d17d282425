/*
 * Moves download records from an older on-disk format into the track repository and the media
 * store. loadDownloadInfos takes the map stored under DOWNLOAD_DETAIL and merges in entries parsed
 * with Gson from the encrypted details file when it exists, or otherwise from the plain info file;
 * entries from the file replace stored ones with the same key. migrateOldTrackInfo turns each
 * entry into a Media, copies the old audio file to a vid-based name under MediaManager.TRACK_DIR,
 * saves the record, and finally clears the stored map and deletes both record files. buildFileName
 * also names new downloads in MediaFetcher.
 */
package com.aldenor.android.bach.device

import android.os.Environment
import android.util.Base64
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.info.ArtistLinkInfo
import com.aldenor.android.bach.common.info.DownloadTrackDetailInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.common.utils.FileUtil
import com.aldenor.android.bach.common.utils.StorageUtil
import com.aldenor.android.common.CommonUtil
import com.bytedance.common.utility.f as Logger
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.LinkedHashMap
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object DownloadStorage {

    private val downloadInfoPath =
        Environment.getExternalStorageDirectory().path + "${File.separator}/lavamusic/download/downloadInfo2"
    private val downloadDetailsPath =
        Environment.getExternalStorageDirectory().path + "${File.separator}/lavamusic/download/infoDetails"

    /**
     * Old audio files are looked up here by the name buildOldFileName builds from track name and
     * artists.
     */
    private val downloadDir = File(Environment.getExternalStorageDirectory(), "/lavamusic/download/")

    private var downloadDetailsKey = "DOWNLOAD_DETAIL"

    private var logTag = "MediaManager"

    private val TRACK_NAME_ARTIST_SPLIT = " - "

    private val ARTIST_NAME_SPLIT = "_"

    private var aesKey = "".toByteArray()

    private val trackRepo = TrackRepository()

    /**
     * If the details file exists but its read or decrypt returns null, this throws, and the
     * caller's catch then ends migration before any cleanup. If neither file gives content, only
     * the stored map is returned.
     */
    private fun loadDownloadInfos(): LinkedHashMap<String, DownloadTrackDetailInfo> {
        val downloadInfos = StorageUtil.getMap(downloadDetailsKey, String::class.java, DownloadTrackDetailInfo::class.java)

        var content: String?
        if (File(downloadDetailsPath).exists()) {
            content = FileUtil.readFile(downloadDetailsPath)?.let { decrypt(content = it) }
                ?: throw IllegalStateException("download details unreadable")
        } else {
            content = FileUtil.readFile(downloadInfoPath)
        }

        if (content != null) {
            val type = object : TypeToken<LinkedHashMap<String, DownloadTrackDetailInfo>>() {
            }.type
            val fileInfos = CommonUtil.fromJson<LinkedHashMap<String, DownloadTrackDetailInfo>>(content, type)
            // A null parse result leaves the stored map unchanged.
            if (fileInfos != null) {
                downloadInfos.putAll(fileInfos)
            }
        }
        return downloadInfos
    }

    // Moves tracks recorded by the old download storage into the media store
    fun migrateOldTrackInfo() {
        // All entries run inside one try, so an exception on any entry skips the remaining entries
        // and the final cleanup, while records saved before it stay saved.
        try {
            val downloadInfos = loadDownloadInfos()

            for ((_, v) in downloadInfos) {
                val trackInfo = v.trackInfo
                // An empty decrypt key picks the name variant for both the old and the new file
                // name.
                val isSAFEDir = trackInfo.decryptKey.isEmpty()
                trackRepo.saveTrackInfo(trackInfo)

                val media = Media()
                media.vid = trackInfo.vid
                media.title = trackInfo.id
                media.infoType = 1
                media.quality = trackInfo.curBitRateInfo.qualityInEnum
                media.playerInfoUrl = trackInfo.urlPlayerInfo
                media.decryptKey = trackInfo.decryptKey
                media.infoType = 1
                media.fileType = 4
                // Old progress is scaled by 100 and truncated, e.g. 0.427 becomes 42.
                media.downloadProgress = (v.downloadProgress * 100).toInt()

                // Old status 1 maps to 2, 2 maps to 3, and 0 or any other value maps to 4; both
                // branches of the file check below then set fileStatus again.
                val downloadStatus: Int = when (v.downloadStatus) {
                    1 -> 2
                    2 -> 3
                    0 -> 4
                    else -> 4
                }
                media.fileStatus = downloadStatus
                // Old names read as name, " - ", then artist names joined by "_", e.g. track Song
                // by A and B gives "Song - A_B".
                val oldFile = File(downloadDir, buildOldFileName(trackInfo, isSAFEDir))
                if (oldFile.exists()) {
                    val newName = buildFileName(trackInfo.vid, trackInfo.decryptKey.isEmpty())
                    val targetFile = File(MediaManager.TRACK_DIR, newName)
                    val target = FileUtil.copyFile(oldFile, targetFile)
                    if (target) {
                        media.fileStatus = 3
                        media.file = targetFile
                    } else {
                        media.fileStatus = 4
                    }
                } else {
                    media.fileStatus = 4
                }
                // The old file is deleted only after the record is saved and only when the copy
                // succeeded, so a failed copy leaves the original in place.
                MediaManager2.saveMedia(media)
                if (media.fileStatus == 3) {
                    FileUtil.removeFileByFile(oldFile)
                }
            }
            // Reached only when every entry was handled without an exception.
            StorageUtil.putString(downloadDetailsKey, "")
            FileUtil.removeFileByPath(downloadInfoPath)
            FileUtil.removeFileByPath(downloadDetailsPath)
        } catch (e: Exception) {
            Logger.c("MediaManager", "migrate old track info failed", e)
        }
    }


    /**
     * Base64-decodes the input, decrypts it as AES with aesKey, and turns the bytes into a string
     * in the platform default charset; any exception is logged together with the input and gives
     * null.
     */
    fun decrypt(content: String): String? {
        try {
            val value = SecretKeySpec(aesKey, "AES")
            val cipher = Cipher.getInstance("AES")
            cipher.init(Cipher.DECRYPT_MODE, value)
            val bytes = cipher.doFinal(Base64.decode(content, Base64.DEFAULT))
            return String(bytes)
        } catch (t: Exception) {
            Logger.c(logTag, "#decrypt failed [origin: $content]", t)
        }
        return null
    }


    /**
     * Separators go only between names, e.g. A, B, C gives "A_B_C"; an empty list gives an empty
     * string.
     */
    private fun joinArtistNames(artists: List<ArtistLinkInfo>): String {
        val builder = StringBuilder()
        if (artists.isEmpty()) {
            return builder.toString()
        }
        for (artist in artists) {
            if (builder.isNotEmpty()) {
                builder.append(ARTIST_NAME_SPLIT)
            }
            builder.append(artist.name)
        }
        return builder.toString()
    }

    @Deprecated("old method")
    private fun buildOldFileName(trackInfo: TrackInfo, isSAFEDir: Boolean): String {
        val builder = StringBuilder()
        builder.append(trackInfo.name)
                .append(TRACK_NAME_ARTIST_SPLIT)
                .append(joinArtistNames(trackInfo.artists))
        if (isSAFEDir) {
            builder.append("")
        }
        return builder.toString()
    }


    /**
     * New names start from the vid, so they depend only on the vid and the decrypt-key flag.
     */
    fun buildFileName(vid: String, isSAFEDir: Boolean): String {
        val builder = StringBuilder()
        builder.append(vid)
        if (isSAFEDir) {
            builder.append("")
        }
        return builder.toString()
    }

}
