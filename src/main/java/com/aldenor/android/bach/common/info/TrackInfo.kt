/*
 * Holds one track's metadata, quality options, counters and local-file and download fields, and
 * decides playability, loading needs and identity. The playability and loading checks read `vid`,
 * `localUrl`, `shareUrl` and `lyric`. `equals` and `hashCode` identify a track by `id` when it is
 * set, and otherwise by `name` plus `localUrl`, while `compareTo` orders by `name` alone. `clone`
 * and `copyDetailInfoFrom` copy fields by reference, so lists and nested info objects stay shared
 * with the source.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.common.BaseInfo

class TrackInfo : BaseInfo, Comparable<TrackInfo> {
    var id = ""
    var isExplicit: Boolean = false
    var size = 0L
    var name = ""
    var alias = arrayListOf<String>()
    var isCollected = false
    var duration = 0L
    var timePublished: Long = 0L
    var album = AlbumLinkInfo()
    var artists = arrayListOf<ArtistLinkInfo>()
    //支持的3中音质
    var hr = BitRateInfo()//high
    var mr = BitRateInfo()//middle
    var lr = BitRateInfo()//low
    var stats = States()
    //当前使用的音质
    var curBitRateInfo: BitRateInfo = lr
    //评论和点赞
    var countComments: Int = 0
    var countCollected: Int = 0
    var vid: String = ""
    var feedReason = ""
    @Transient
    var immersionPlayerInfo: PlayerInfo? = null
    var immersionImage: UrlInfo = UrlInfo()
    var defaultBgPic: UrlInfo = UrlInfo()
    //一些状态
    var state: StateInfo = StateInfo()
    //歌词
    @Transient
    var lyric: String? = null

    override fun getInfoId() = id

    /**
     * Checks run in order, and the first match wins. For example, empty `vid` and `localUrl` with
     * `id` "7" and empty `name` gives true, but with `name` "Song" it gives false.
     */
    fun isPlayable() = when {
        !vid.isNullOrEmpty() -> true
        localUrl.isNotEmpty() -> true
        id.isNotEmpty() && name.isEmpty() -> true
        else -> false
    }

    fun hasCopyRight() = !vid.isNullOrEmpty()
    fun isLocalMusic() = localUrl.isNotEmpty()
    /**
     * `copyDetailInfoFrom` sets `shareUrl`, so this turns false once a loaded detail carries a
     * non-empty share address.
     */
    fun needLoadData() = !isLocalMusic() && shareUrl.isNullOrEmpty()
    /**
     * Null means not loaded yet, so an empty lyric string counts as already loaded.
     */
    fun needLoadLyric() = !isLocalMusic() && lyric == null

    class States : BaseInfo {
        //播放次数
        var countPlayed = 0
        //转发
        var countShared = 0
        //评论和点赞
        var countComment = 0
        var countCollected = 0
    }

    /**
     * Lists and info objects are shared with the original, not duplicated. `state` is a fresh
     * object that carries only `isCollected`, and `size`, `stats`, `feedReason`, `lyric` and the
     * download fields keep their defaults.
     */
    fun clone(): TrackInfo {
        val r = TrackInfo()
        r.id = id
        r.isExplicit = isExplicit
        r.name = name
        r.alias = alias
        r.duration = duration
        r.timePublished = timePublished
        r.album = album
        r.artists = artists
        r.hr = hr
        r.mr = mr
        r.lr = lr
        r.curBitRateInfo = curBitRateInfo
        r.countComments = countComments
        r.countCollected = countCollected
        r.isCollected = isCollected
        r.vid = vid
        r.audioEventData = audioEventData
        r.state = StateInfo()
        r.state.isCollected = state.isCollected
        r.shareUrl = shareUrl
        r.localUrl = localUrl
        r.sourcePlayList = sourcePlayList
        r.immersionVid = immersionVid
        r.immersionImage = immersionImage
        r.defaultBgPic = defaultBgPic
        r.immersionPlayerInfo = immersionPlayerInfo
        r.isExplicit = this.isExplicit
        return r
    }

    /**
     * A null detail leaves this track unchanged. `localUrl`, `sourcePlayList`, `audioEventData`
     * and the download fields keep their current values, so a local track stays local.
     */
    fun copyDetailInfoFrom(detail: TrackInfo?) {
        if (null != detail) {
            id = detail.id
            name = detail.name
            alias = detail.alias
            duration = detail.duration
            timePublished = detail.timePublished
            album = detail.album
            artists = detail.artists
            hr = detail.hr
            mr = detail.mr
            lr = detail.lr
            curBitRateInfo = detail.curBitRateInfo
            countComments = detail.countComments
            countCollected = detail.countCollected
            isCollected = detail.isCollected
            vid = detail.vid
            state = detail.state
            shareUrl = detail.shareUrl
            immersionImage = detail.immersionImage
            immersionPlayerInfo = detail.immersionPlayerInfo
        }
    }

    override fun hashCode(): Int {
        // With an empty `id`, the hash is the sum of the `name` and `localUrl` hashes.
        return if (id.isNotEmpty()) id.hashCode() else name.hashCode() + localUrl.hashCode()
    }

    /**
     * Matching non-empty ids decide equality at once. Otherwise both `name` and `localUrl` must be
     * non-empty and equal: two id-less tracks named "A" at the same path are equal, but with an
     * empty `name` only the same instance is.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            other !is TrackInfo -> false
            this === other -> true
            id.isNotEmpty() && id == other.id -> true
            name.isEmpty() || name != other.name -> false
            localUrl.isEmpty() || localUrl != other.localUrl -> false
            else -> true
        }
    }

    /**
     * Artists "A" and "B" with album "X" give "A, B · X"; with no artists it is just "X".
     */
    fun getArtistWithAlbum(separate: String = ", "): String {
        return if (artists.isEmpty()) {
            album.name
        } else {
            artists.map { it.name }.joinToString(separate) + " · " + album.name
        }
    }

    /**
     * The separator is added only between names, so ["A", "B"] gives "A, B".
     */
    fun getAllArtistName(separate: String = ", "): String {
        return if (artists.isEmpty()) {
            ""
        } else {
            val nameStr = StringBuffer()
            artists.forEach {
                if (nameStr.isNotEmpty()) {
                    nameStr.append(separate)
                }
                nameStr.append(it.name)
            }
            nameStr.toString()
        }
    }

    /**
     * Different tracks with the same name compare as 0.
     */
    override fun compareTo(other: TrackInfo) = this.name.compareTo(other.name)

    fun convertToTrack() = Track().apply { updateFrom(this@TrackInfo) }

    /**
     * Carried over by `clone` but not by `copyDetailInfoFrom`.
     */
    var sourcePlayList: PlaylistInfo? = null

    //-------------------------local file------------------------------------------------------------
    var localUrl: String = ""                                //本地文件路径
    var downloadStatus = ""
    var downloadProgress: Float = 0.0F                       //下载进度
    var downloadFileName = ""
    var urlPlayerInfo = ""
    var decryptKey: String = ""
    var requestId: String = ""
    var immersionVid: String = ""
    @Transient
    var shareUrl: String = ""                                //分享地址
    var audioEventData: AudioEventData? = null               //log data
}
