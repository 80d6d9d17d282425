/*
 * Holds one media record that Room stores in player_media keyed by vid and that can also pass
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must list
 * fields in the same order and types, because a Parcel carries no field names.
 * updateFromPlayerInfo refreshes player-info fields, copy makes a detached instance, and compareTo
 * orders records by vid.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters
import android.os.Parcel
import android.os.Parcelable

import com.aldenor.android.bach.common.db.converter.FileConverter
import com.aldenor.android.bach.common.db.converter.QualityConverter
import com.aldenor.android.bach.common.info.PlayerInfo
import com.aldenor.android.bach.common.info.QUALITY

import java.io.File

@Entity(tableName = "player_media", indices = [(Index(value = ["vid"]))])
class Media() : Parcelable, Comparable<Media> {
    @PrimaryKey var vid: String = ""
    // Several properties map to differently named columns: title is stored in groupId, and format,
    // localUrl, infoType, fileType and fileStatus are renamed the same way, so raw SQL must use
    // the column names.
    @ColumnInfo(name = "groupId")
    var title: String = ""
    var mediaId: String = ""
    // Not stored in the table, but still written to the parcel and copied by copy.
    @Ignore
    var playUrl: String = ""
    @ColumnInfo(name = "downloadId")
    var format: Int = 1
    @TypeConverters(QualityConverter::class) var quality: QUALITY = QUALITY.higher
    @ColumnInfo(name = "contentType")
    var localUrl: String = ""
    @ColumnInfo(name = "type")
    var infoType: Int = 0
    var playerVersion: Int = 0
    var authorization: String? = null
    @ColumnInfo(name = "urlPlayerInfo")
    var playerInfoUrl: String = ""
    @ColumnInfo(name = "updateTime")
    var timestamp: Long = 0
    @ColumnInfo(name = "loadType")
    var fileType: Int = 0
    @ColumnInfo(name = "downloadStatus")
    var fileStatus: Int = 0
    var downloadProgress: Int = 0
    @TypeConverters(FileConverter::class) var file: File? = null
    var decryptKey: String = ""
    // Not stored, parceled or copied, so it is 0 on any instance made by the Parcel constructor or
    // copy.
    @Ignore
    var errorCode: Int = 0

    // Reads in the same order as writeToParcel writes
    constructor(parcel: Parcel) : this() {
        // Every String field that is read back as null becomes an empty string, except
        // authorization, which stays null.
        vid = parcel.readString()?:""
        infoType = parcel.readInt()
        title = parcel.readString()?:""
        mediaId = parcel.readString()?:""
        playerVersion = parcel.readInt()
        authorization = parcel.readString()
        playerInfoUrl = parcel.readString()?:""
        timestamp = parcel.readLong()
        fileType = parcel.readInt()
        fileStatus = parcel.readInt()
        downloadProgress = parcel.readInt()
        playUrl = parcel.readString()?:""
        localUrl = parcel.readString()?:""
        format = parcel.readInt()
        // file travels as its path, so a null file is written as a null string and read back as
        // null.
        file = parcel.readString()?.let { File(it) }
        // quality travels by enum name; null falls back to higher, while a name with no matching
        // QUALITY constant makes valueOf throw.
        quality = parcel.readString()?.let { QUALITY.valueOf(it) } ?: QUALITY.higher
        decryptKey = parcel.readString()?:""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vid)
        parcel.writeInt(infoType)
        parcel.writeString(title)
        parcel.writeString(mediaId)
        parcel.writeInt(playerVersion)
        parcel.writeString(authorization)
        parcel.writeString(playerInfoUrl)
        parcel.writeLong(timestamp)
        parcel.writeInt(fileType)
        parcel.writeInt(fileStatus)
        parcel.writeInt(downloadProgress)
        parcel.writeString(playUrl)
        parcel.writeString(localUrl)
        parcel.writeInt(format)
        parcel.writeString(file?.path)
        parcel.writeString(quality.name)
        parcel.writeString(decryptKey)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Copies four fields from playerInfo and sets timestamp to the current time in milliseconds;
    // the file and download fields keep their values.
    fun updateFromPlayerInfo(playerInfo: PlayerInfo, infoType: Int) {
        this.authorization = playerInfo.authorization
        this.playerInfoUrl = playerInfo.urlPlayerInfo
        this.mediaId = playerInfo.mediaId
        this.playerVersion = playerInfo.playerVersion
        this.timestamp = System.currentTimeMillis()
        this.infoType = infoType
    }

    companion object CREATOR : Parcelable.Creator<Media> {

        /**
         * One shared instance; its properties are mutable, so a change made through any reference
         * is seen by every caller of getEmpty.
         */
        val EMPTY = Media()
        fun getEmpty(): Media {
            return EMPTY
        }

        override fun createFromParcel(parcel: Parcel): Media {
            return Media(parcel)
        }

        override fun newArray(size: Int): Array<Media?> {
            return arrayOfNulls(size)
        }
    }

    override fun compareTo(other: Media): Int {
        return vid.compareTo(other.vid)
    }
    fun isHighQuality() : Boolean {
        // For example, fileType 3 with format 4 gives true, while fileType 3 with format 3, or any
        // other fileType, gives false.
        return fileType == 3 && format >= 4
    }

    // Copies each field except errorCode, which stays at 0; the File object itself is shared, not
    // duplicated.
    fun copy() : Media {
        val copy = Media()
        copy.vid = vid
        copy.infoType = infoType
        copy.title  = title
        copy.mediaId  = mediaId
        copy.playerVersion  = playerVersion
        copy.authorization  = authorization
        copy.playerInfoUrl  = playerInfoUrl
        copy.timestamp  = timestamp
        copy.fileType  = fileType
        copy.fileStatus  = fileStatus
        copy.downloadProgress  = downloadProgress
        copy.playUrl  = playUrl
        copy.localUrl  = localUrl
        copy.format = format
        copy.file = file
        copy.quality = quality
        copy.decryptKey = decryptKey
        return copy
    }

}
