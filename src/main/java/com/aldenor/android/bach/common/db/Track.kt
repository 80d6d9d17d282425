/*
 * Models one music track as a Room table row, as a Parcelable passed between Android components,
 * and as a bridge to and from TrackInfo. Data comes in through updateFrom, copyFrom or the Parcel
 * constructor and goes out through toTrackInfo and writeToParcel, and each path covers a different
 * subset of fields. Fields marked @Ignore, such as album, artists and the player infos, are not
 * stored by Room, so a track read from the database has them empty until they are filled again.
 * Player metadata is loaded lazily: needsPlayerInfoRefresh tells callers whether loadPlayerInfo
 * has work to do, and releaseResources clears what it loaded.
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
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.db.converter.BitRateInfoConverter
import com.aldenor.android.bach.common.db.converter.QualityConverter
import com.aldenor.android.bach.common.db.converter.TagListConverter
import com.aldenor.android.bach.common.db.converter.UrlInfoConverter
import com.aldenor.android.bach.common.info.AlbumLinkInfo
import com.aldenor.android.bach.common.info.ArtistLinkInfo
import com.aldenor.android.bach.common.info.BitRateInfo
import com.aldenor.android.bach.common.info.PlayerInfo
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.device.MediaManager2

@Entity(tableName = "track", indices = [Index(value = ["track_id"])])
open class Track : Parcelable, Comparable<Track> {
    public companion object {
        /**
         * Fallbacks used by the Parcel constructor when a nested Parcelable reads back as null;
         * each is one instance shared by every track decoded that way.
         */
        private val defaultUrlInfo: UrlInfo = UrlInfo()
        private val defaultBitRateInfo: BitRateInfo = BitRateInfo()

        @JvmField
        val CREATOR: TrackCreator = TrackCreator()
    }

    /**
     * The primary key, stored under column track_id and indexed; equals and hashCode also treat it
     * as the identity when it is non-empty.
     */
    @PrimaryKey
    @ColumnInfo(name = "track_id")
    private var trackId: String = ""

    @Ignore
    private var albumInfo: Album? = null

    @Ignore
    private var playerInfo: PlayerInfo? = null

    @Ignore
    private var immersionPlayerInfo: PlayerInfo? = null

    @Ignore
    private var audioEventData: AudioEventData? = null
    private var createTime: Long = 0
    /**
     * Several fields are mapped to column names that differ from the property names (updateTime,
     * size, urlPlayerInfo, from), so queries must use the column names.
     */
    @ColumnInfo(name = "updateTime")
    private var modifyTime: Long = 0
    private var name: String = ""

    @TypeConverters(value = [TagListConverter::class])
    private var alias: ArrayList<String> = ArrayList()
    private var duration: Long = 0
    private var timePublished: Long = 0

    @ColumnInfo(name = "album_id")
    private var albumId: String = ""
    @ColumnInfo(name = "countComments")
    private var countComment: Int = 0
    private var countShared: Int = 0
    private var countCollected: Int = 0
    private var countPlayed: Int = 0
    @ColumnInfo(name = "isCollected")
    private var collected: Boolean = false
    private var vid: String = ""
    private var shareUrl: String = ""
    @ColumnInfo(name = "isExplicit")
    private var explicit: Boolean = false
    private var immersionVid = ""

    @TypeConverters(value = [UrlInfoConverter::class])
    private var immersionImage: UrlInfo = UrlInfo()

    @Ignore
    private var extras: PlaylistEntity? = null
    @ColumnInfo(name = "size")
    private var syncTime: Long = 0
    @TypeConverters(value = [QualityConverter::class])
    private var quality: QUALITY = QUALITY.higher
    @TypeConverters(value = [BitRateInfoConverter::class])
    private var hr: BitRateInfo = BitRateInfo()
    @TypeConverters(value = [BitRateInfoConverter::class])
    private var mr: BitRateInfo = BitRateInfo()
    @TypeConverters(value = [BitRateInfoConverter::class])
    private var lr: BitRateInfo = BitRateInfo()
    @ColumnInfo(name = "urlPlayerInfo")
    private var extraInfo: String = ""
    /**
     * Stored in column from; the value 1 is what isStateReady treats as ready, and that value
     * disables the player-info and source-id checks.
     */
    @ColumnInfo(name = "from")
    private var state: Int = 0
    @Ignore
    private val expireDuration: Long = 1800000 // 30 minutes, in milliseconds
    @Ignore
    private var artists: ArrayList<ArtistEntity> = ArrayList()
    @Ignore
    private var sourceId: String = ""
    @Ignore
    private var lyric: String? = null

    @TypeConverters(value = [UrlInfoConverter::class])
    private var defaultBgPic: UrlInfo = UrlInfo()
    /**
     * Orders by name only, so two tracks with different ids but the same name compare as 0 even
     * though equals returns false for them.
     */
    override operator fun compareTo(other: Track): Int = name.compareTo(other.name)
    fun getDuration() = duration

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun getTrackId() = trackId

    fun setTrackId(trackId: String) {
        this.trackId = trackId
    }

    fun getName() = name

    fun setName(name: String) {
        this.name = name
    }

    public fun isCollected() = collected

    public fun setCollected(collected: Boolean) {
        this.collected = collected
    }

    public fun setCountComment(countComment: Int) {
        this.countComment = countComment
    }

    public fun getCountComment() = countComment

    public fun getCountCollected() = countCollected

    public fun setCountCollected(countCollected: Int) {
        this.countCollected = countCollected
    }

    public fun getCountShared() = countShared

    public fun setCountShared(countShared: Int) {
        this.countShared = countShared
    }

    public fun getCountPlayed() = countPlayed

    public fun setCountPlayed(countPlayed: Int) {
        this.countPlayed = countPlayed
    }

    /**
     * True only while state is not 1 and no sourceId has been set yet.
     */
    public fun needsSourceId(): Boolean = !isStateReady() && sourceId.isEmpty()

    public fun getImmersionVid() = immersionVid

    public fun setImmersionVid(immersionVid: String) {
        this.immersionVid = immersionVid
    }

    public fun getImmersionImage() = immersionImage

    public fun setImmersionImage(immersionImage: UrlInfo) {
        this.immersionImage = immersionImage
    }

    public fun getState() = state

    public fun setState(state: Int) {
        this.state = state
    }

    public fun getDefaultBgPic() = defaultBgPic
    public fun getTimePublished() = timePublished
    public fun setTimePublished(timePublished: Long) {
        this.timePublished = timePublished
    }
    public fun getVid() = vid
    public fun setVid(vid: String) {
        this.vid = vid
    }
    public fun getShareUrl() = shareUrl
    public fun setShareUrl(shareUrl: String) {
        this.shareUrl = shareUrl
    }
    public fun getExtras() = extras
    public fun setExtras(extras: PlaylistEntity?) {
        this.extras = extras
    }
    public fun getArtists() = artists
    public fun setArtists(artists: ArrayList<ArtistEntity>) {
        this.artists = artists
    }
    public fun isExplicit() = explicit
    public fun setExplicit(explicit: Boolean) {
        this.explicit = explicit
    }
    public fun setAlbumInfo(albumInfo: Album?) {
        this.albumInfo = albumInfo
    }

    public fun setDefaultBgPic(defaultBgPic: UrlInfo) {
        this.defaultBgPic = defaultBgPic
    }

    public fun getQuality() = quality

    public fun setQuality(quality: QUALITY) {
        this.quality = quality
    }

    public fun getHr(): BitRateInfo = hr

    public fun setHr(hr: BitRateInfo) {
        this.hr = hr
    }

    public fun getMr(): BitRateInfo = mr

    public fun setMr(mr: BitRateInfo) {
        this.mr = mr
    }

    public fun getLr(): BitRateInfo = lr

    public fun setLr(lr: BitRateInfo) {
        this.lr = lr
    }

    /**
     * Builds a new TrackInfo from this track, copying counts into both the flat fields and the
     * stats object, and the collected flag into both collected and state.isCollected.
     */
    public fun toTrackInfo(): TrackInfo {
        return with(TrackInfo()) {
            id = trackId
            name = this@Track.name
            alias = this@Track.alias
            duration = this@Track.duration
            timePublished = this@Track.timePublished
            // Album name and picture come only from the in-memory albumInfo, so a track loaded
            // from Room without albumInfo yields an album link carrying just the id.
            album = AlbumLinkInfo().apply {
                id = this@Track.albumId
                albumInfo?.let {
                    name = it.name
                    urlPic = it.urlPic
                }
            }
            countComments = this@Track.countComment
            countCollected = this@Track.countCollected
            collected = this@Track.collected
            vid = this@Track.vid
            shareUrl = this@Track.shareUrl
            immersionImage = this@Track.immersionImage
            isExplicit = this@Track.explicit
            defaultBgPic = this@Track.defaultBgPic
            immersionVid = this@Track.immersionVid

            audioEventData = this@Track.audioEventData
            state.isCollected = this@Track.collected
            stats.countCollected = this@Track.countCollected
            stats.countPlayed = this@Track.countPlayed
            stats.countComment = this@Track.countComment
            stats.countShared = this@Track.countShared

            this.audioEventData = this@Track.audioEventData
            // Adds one ArtistLinkInfo per ArtistEntity into the TrackInfo's artists list, keeping
            // the same order.
            this@Track.artists.forEach { artist ->
                val artistLinkInfo = ArtistLinkInfo()
                artistLinkInfo.id = artist.id
                artistLinkInfo.name = artist.name
                artistLinkInfo.urlPic = artist.picUrl
                artists.add(artistLinkInfo)
            }
            hr = this@Track.hr
            mr = this@Track.mr
            lr = this@Track.lr
            // Picks the current bit rate from quality: higher maps to hr, medium to mr, original
            // to lr, and any other value falls back to hr; updateFrom applies the reverse of this
            // mapping.
            when (this@Track.quality) {
                QUALITY.higher -> {
                    curBitRateInfo = this@Track.hr
                }
                QUALITY.medium -> {
                    curBitRateInfo = this@Track.mr
                }
                QUALITY.original -> {
                    curBitRateInfo = this@Track.lr
                }
                else -> {
                    curBitRateInfo = this@Track.hr
                }
            }
            return@with this
        }
    }

    fun hasLocalFile(): Boolean {
        if (vid.isNotEmpty()) {
            return true
        }

        val media = MediaManager.getMedia(vid, 1)
        return if (media.vid != "" && media.file != null) {
            val file = media.file
            null != file && file.exists()
        } else {
            trackId.isNotEmpty() && name.isEmpty()
        }
    }

    public fun getAlbum(): Album? {
        return albumInfo
    }

    public fun getAlbumId(): String {
        return albumId
    }

    public fun setAlbumId(albumId: String) {
        this.albumId = albumId
    }

    public fun isStateReady(): Boolean {
        return state == 1
    }

    public fun getAlias(): ArrayList<String> {
        return alias
    }

    public fun setAlias(alias: ArrayList<String>) {
        this.alias = alias
    }

    public fun getCreateTime(): Long {
        return createTime
    }

    public fun setCreateTime(createTime: Long) {
        this.createTime = createTime
    }

    public fun getModifyTime(): Long {
        return modifyTime
    }

    public fun setModifyTime(modifyTime: Long) {
        this.modifyTime = modifyTime
    }

    public fun getSyncTime(): Long {
        return syncTime
    }

    public fun setSyncTime(syncTime: Long) {
        this.syncTime = syncTime
    }

    public fun getExtraInfo(): String {
        return extraInfo
    }

    public fun setExtraInfo(extraInfo: String) {
        this.extraInfo = extraInfo
    }

    public fun getAudioEventData(): AudioEventData? {
        return audioEventData
    }

    public fun setAudioEventData(audioEventData: AudioEventData?) {
        this.audioEventData = audioEventData
    }

    public fun getSourceId(): String {
        return sourceId
    }

    public fun setSourceId(sourceId: String) {
        this.sourceId = sourceId
    }

    public fun getLyric(): String? {
        return lyric
    }

    public fun setLyric(lyric: String?) {
        this.lyric = lyric
    }

    public fun setPlayerInfo(playerInfo: PlayerInfo?) {
        this.playerInfo = playerInfo
    }

    public fun getPlayerInfo(): PlayerInfo? {
        return playerInfo
    }

    public fun setImmersionPlayerInfo(immersionPlayerInfo: PlayerInfo?) {
        this.immersionPlayerInfo = immersionPlayerInfo
    }

    public fun getImmersionPlayerInfo() = immersionPlayerInfo

    /**
     * Overwrites this track from a TrackInfo, replacing albumInfo and the artists list with new
     * objects; playerInfo, state, sourceId, extras and the timestamps are left unchanged.
     */
    public fun updateFrom(trackInfo: TrackInfo) {
        trackId = trackInfo.id
        name = trackInfo.name
        alias = trackInfo.alias
        duration = trackInfo.duration
        timePublished = trackInfo.timePublished
        albumId = trackInfo.album.id
        countComment = trackInfo.stats.countComment
        countPlayed = trackInfo.stats.countPlayed
        countCollected = trackInfo.stats.countCollected
        countShared = trackInfo.stats.countShared
        // A null isCollected is stored as false.
        collected = trackInfo.state.isCollected ?: false
        vid = trackInfo.vid
        // An empty incoming shareUrl keeps the current one, so a partial TrackInfo cannot erase
        // it.
        if (trackInfo.shareUrl.isNotEmpty()) {
            shareUrl = trackInfo.shareUrl
        }
        explicit = trackInfo.isExplicit
        immersionVid = trackInfo.immersionVid
        immersionImage = trackInfo.immersionImage
        defaultBgPic = trackInfo.defaultBgPic
        audioEventData = trackInfo.audioEventData
        this.artists = ArrayList()
        trackInfo.artists.forEach {
            val artists = ArtistEntity()
            artists.name = it.name
            artists.id = it.id
            artists.picUrl = it.urlPic
            this.artists.add(artists)
        }
        // A new Album is built on every call, so an earlier reference from getAlbum no longer
        // reflects this track afterward.
        albumInfo = Album()
        albumInfo!!.albumId = trackInfo.album.id
        albumInfo!!.name = trackInfo.album.name
        albumInfo!!.urlPic = trackInfo.album.urlPic
        val br = trackInfo.curBitRateInfo.br
        // Quality is found by matching the current bit rate against hr, then mr, then lr, and the
        // first match wins. For example, with hr.br 320, mr.br 128 and a current br of 128, the
        // result is medium; if hr and mr share the same br, the result is higher; if nothing
        // matches, it is also higher.
        quality = when (br) {
            trackInfo.hr.br -> {
                QUALITY.higher
            }
            trackInfo.mr.br -> {
                QUALITY.medium
            }
            trackInfo.lr.br -> {
                QUALITY.original
            }
            else -> {
                QUALITY.higher
            }
        }
        hr = trackInfo.hr
        mr = trackInfo.mr
        lr = trackInfo.lr
    }

    /**
     * Drops both cached player infos and resets download state for both vids, so
     * needsPlayerInfoRefresh returns true again unless state is 1.
     */
    public fun releaseResources() {
        playerInfo = null
        immersionPlayerInfo = null
        MediaManager2.resetMediaDownload(vid)
        MediaManager2.resetMediaDownload(immersionVid)
        CommonDataManager.loadTrackLiveData(trackId)
    }

    /**
     * Fetches player info only when there is a vid, none is cached and state is not 1;
     * getFreshMedia is given a 30-minute age limit, and a null result leaves the field null.
     */
    public fun loadPlayerInfo() {
        if (vid.isNotEmpty() && playerInfo == null && !isStateReady()) {
            MediaManager2.getFreshMedia(vid, expireDuration)?.let {
                playerInfo = with(PlayerInfo()) {
                    authorization = it.authorization
                    mediaId = it.mediaId
                    playerVersion = it.playerVersion
                    urlPlayerInfo = it.playerInfoUrl
                    return@with this
                }
            }
            // This nested fetch runs only inside the same guard, so the immersion info is
            // requested only while playerInfo is still null.
            if (immersionVid.isNotEmpty()) {
                MediaManager2.getFreshMedia(immersionVid, expireDuration)?.let {
                    immersionPlayerInfo = with(PlayerInfo()) {
                        authorization = it.authorization
                        mediaId = it.mediaId
                        playerVersion = it.playerVersion
                        urlPlayerInfo = it.playerInfoUrl
                        return@with this
                    }
                }
            }
        }
    }

    /**
     * Returns false whenever state is 1. Otherwise it returns true if playerInfo is missing, or if
     * an immersion vid exists but its player info is missing.
     */
    public fun needsPlayerInfoRefresh(): Boolean =
        if (isStateReady()) {
            false
        } else when {
            playerInfo == null -> true
            immersionVid.isNotEmpty() -> immersionPlayerInfo == null
            else -> false
        }

    /**
     * Joins artist names in list order. For example, names A and B give "A, B".
     */
    public fun getAllArtistName(separate: String = ", "): String =
        if (artists.isEmpty()) {
            ""
        } else {
            StringBuffer().apply {
                artists.forEach {
                    // The separator is added only when the buffer already holds text, so if a
                    // leading name is empty, the next name also gets no separator before it.
                    if (this.isNotEmpty()) {
                        this.append(separate)
                    }
                    this.append(it.name)
                }
            }.toString()
        }

    /**
     * With artists A and B and album X, this returns "A, B · X". With no artists, it returns just
     * the album name, or "" when albumInfo is null.
     */
    public fun getArtistWithAlbum(separate: String = ", "): String =
        if (artists.isEmpty()) {
            albumInfo?.name ?: ""
        } else {
            "${artists.joinToString(separator = separate) { it.name }}" +
                "${if (albumInfo != null) " · ${albumInfo!!.name}" else ""}"
        }

    fun hasVid() = vid.isNotEmpty()

    /**
     * A null argument is ignored. Only the fields assigned below are copied; albumId, countPlayed,
     * countShared, explicit, immersionVid, defaultBgPic, state, sourceId and the timestamps keep
     * their current values.
     */
    public fun copyFrom(track: Track?) {
        if (track == null)
            return
        trackId = track.trackId
        name = track.name
        // The alias and artists lists are assigned by reference, so both tracks share the same
        // list objects afterward.
        alias = track.alias
        duration = track.duration
        timePublished = track.timePublished
        albumInfo = track.albumInfo
        artists = track.artists
        hr = track.hr
        mr = track.mr
        lr = track.lr
        quality = track.quality
        countComment = track.countComment
        countCollected = track.countCollected
        collected = track.collected
        vid = track.vid
        shareUrl = track.shareUrl
        immersionImage = track.immersionImage
        immersionPlayerInfo = track.immersionPlayerInfo
        playerInfo = track.playerInfo
    }

    /**
     * Hashes by trackId when present and by name otherwise; tracks with an empty trackId are equal
     * only to themselves, so this stays consistent with equals.
     */
    override fun hashCode(): Int {
        return if (trackId.isEmpty()) name.hashCode() else trackId.hashCode()
    }

    /**
     * Two tracks with empty ids are never equal unless they are the same instance.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Track) {
            return false
        }
        return (this === other) || (this.trackId.isNotEmpty() && this.trackId == other.trackId)
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any field added to one must
     * be added at the same position in the other. Alias, album, artists, quality, player infos,
     * lyric, extras and timestamps are not carried, so they take their default values here.
     */
    constructor(parcel: Parcel) : this() {
        trackId = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        duration = parcel.readLong()
        timePublished = parcel.readLong()
        albumId = parcel.readString() ?: ""
        countComment = parcel.readInt()
        countCollected = parcel.readInt()
        countPlayed = parcel.readInt()
        countShared = parcel.readInt()
        collected = parcel.readByte() != 0.toByte()
        explicit = parcel.readByte() != 0.toByte()
        vid = parcel.readString() ?: ""
        shareUrl = parcel.readString() ?: ""
        immersionVid = parcel.readString() ?: ""
        // A missing nested value falls back to the shared companion default, not to a new
        // instance.
        immersionImage = parcel.readParcelable<UrlInfo>(UrlInfo::class.java.classLoader) ?: defaultUrlInfo
        defaultBgPic = parcel.readParcelable<UrlInfo>(UrlInfo::class.java.classLoader) ?: defaultUrlInfo
        syncTime = parcel.readLong()
        hr = parcel.readParcelable<BitRateInfo>(
            BitRateInfo::class.java.classLoader) ?: defaultBitRateInfo

        mr = parcel.readParcelable<BitRateInfo>(
            BitRateInfo::class.java.classLoader) ?: defaultBitRateInfo

        lr = parcel.readParcelable<BitRateInfo>(
            BitRateInfo::class.java.classLoader) ?: defaultBitRateInfo

        extraInfo = parcel.readString() ?: ""
        state = parcel.readInt()
        sourceId = parcel.readString() ?: ""
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; nested UrlInfo and
     * BitRateInfo values are written as Parcelables with flags 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(trackId)
        dest.writeString(name)
        dest.writeLong(duration)
        dest.writeLong(timePublished)
        dest.writeString(albumId)
        dest.writeInt(countComment)
        dest.writeInt(countCollected)
        dest.writeInt(countPlayed)
        dest.writeInt(countShared)
        dest.writeInt(if (collected) 1 else 0)
        dest.writeInt(if (explicit) 1 else 0)
        dest.writeString(vid)
        dest.writeString(shareUrl)
        dest.writeString(immersionVid)
        dest.writeParcelable(immersionImage, 0)
        dest.writeParcelable(defaultBgPic, 0)
        dest.writeLong(syncTime)
        dest.writeParcelable(hr, 0)
        dest.writeParcelable(mr, 0)
        dest.writeParcelable(lr, 0)
        dest.writeString(extraInfo)
        dest.writeInt(state)
        dest.writeString(sourceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The no-argument constructor Room uses to create rows before setting fields; the Parcel
     * constructor calls it first.
     */
    constructor() {
    }

    /**
     * Rebuilds a Track through the Parcel constructor, and newArray returns an array of nulls of
     * the requested size.
     */
    class TrackCreator : Parcelable.Creator<Track> {
        override fun createFromParcel(parcel: Parcel): Track {
            return Track(parcel = parcel)
        }

        override fun newArray(size: Int): Array<Track?> {
            return arrayOfNulls(size = size)
        }

    }


}
