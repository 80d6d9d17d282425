/*
 * Manages the playing queue, track storage, server track calls and discovery of music files on the
 * device. Track data comes from server detail and lyric responses, from the MediaStore audio
 * table, and from a walk of external storage that feeds the system media scanner and then queries
 * MediaStore again. Detail responses and MediaStore rows are persisted through saveTrack or
 * saveTrackInfo, which write album, artists, track–artist links and the track row through the
 * DAOs. Small settings such as the queue position and the last upload hash live in a key-value
 * store, and older StorageUtil keys are read when a new key is absent. Results reach callers
 * later, through Request objects or RxJava streams whose handlers are small nested classes that
 * post results or adjust the cached user collection count.
 */
package com.aldenor.android.bach.common.repository

import android.content.ContentUris
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.db.PlayingListEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.TrackArtistEntity
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.common.services.ThreadPoolHolder
import com.aldenor.android.bach.common.utils.FileUtil
import com.aldenor.android.bach.common.utils.StorageUtil
import com.aldenor.android.bach.device.MediaManager2 as MediaDataManager
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.mymusic.download.localmusic.LocalApi
import com.aldenor.android.bach.mymusic.net.AccountApi
import com.aldenor.android.bach.playing.PlayerInfoResponse as TrackDetailResponse
import com.aldenor.android.bach.playing.net.CollectTrackResponse
import com.aldenor.android.bach.playing.net.CollectTracksResponse
import com.aldenor.android.bach.playing.net.LyricFeedbackResponse
import com.aldenor.android.bach.playing.net.PlayingApi
import com.aldenor.android.bach.playing.net.TrackLyricResponse
import com.aldenor.android.bach.playing.net.TrackPlayedResponse
import com.aldenor.android.bach.playing.net.TrackSharedResponse
import com.aldenor.android.bach.playing.net.UnCollectTrackResponse
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.BaseInfo
import com.aldenor.android.common.CommonUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.kv.Storage
import com.aldenor.android.common.storage.StorageFactory
import com.aldenor.android.common.net.BaseResponse
import com.aldenor.android.common.net.ResultCallback
import com.bytedance.article.common.a.h.b as ExceptionReporter
import com.bytedance.common.utility.Logger
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.Callable

class TrackRepository : CommonDataManager() {
    /**
     * Opened only when a track-setting key is first read or written, not when the repository is
     * built.
     */
    private val kvStorage: Storage by lazy {
        StorageFactory.create(STORAGE_NAME, 0)
    }
    /**
     * Absolute paths of the top-level folders that scanDeviceMusic skips, each compared by exact
     * string equality with the visited path. If the external storage directory could not be read,
     * the prefix is empty, which gives paths such as "/DCIM".
     */
    private val scanDirs = arrayOf("DCIM", "Android", "lavamusic").map { "${externalStorageDir?.path ?: ""}/$it" }
    private val excludedNames = arrayOf("joox")
    /**
     * File name endings that hasAudioSuffix accepts. The match ignores case, so "Song.MP3" counts.
     */
    private var audioSuffixes = listOf(".mp3", ".mp4", ".m4a", ".aac", ".flac", ".wav")

    companion object {
        private const val STORAGE_NAME = "track_setting"
        private const val KEY_TRACK_INDEX = "key_track_index"
        private const val KEY_UPLOAD_LOCAL_TAG = "key_upload_local_tag"
        // Read once when the class loads. It stays null if the lookup throws, and scanDeviceMusic
        // then answers STORAGE_UNAVAILABLE.
        private var externalStorageDir: File? = null
        // Retrofit service interfaces built once and shared by every repository instance.
        private val accountApi = RetrofitFactory.createService(AccountApi::class.java)
        private val playingApi = RetrofitFactory.createService(PlayingApi::class.java)
        private val localApi = RetrofitFactory.createService(LocalApi::class.java)

        init {
            try {
                externalStorageDir = Environment.getExternalStorageDirectory()
            } catch (e: Exception) {
                ExceptionReporter.a(e)
            }
        }
    }

    /**
     * Returns the saved queue position. Until the new key has been written, the value comes from
     * the legacy "TRACK_INDEX" string parsed as an Int, and a missing or non-numeric value gives
     * 0.
     */
    fun getTrackIndex(): Int {
        return if (!kvStorage.contains(KEY_TRACK_INDEX)) {
            // Fall back to the old track index.
            StorageUtil.getValue("TRACK_INDEX").toIntOrNull() ?: 0
        } else {
            kvStorage.get(KEY_TRACK_INDEX, 0)
        }
    }

    fun setTrackIndex(index: Int) {
        kvStorage.put(KEY_TRACK_INDEX, index)
    }

    /**
     * Rebuilds the playing queue as full Track objects. An empty queue table triggers a move of
     * the legacy "TRACK_LIST" cache: each TrackInfo is converted, the old cache is blanked, and
     * the tracks are written into the queue table. Otherwise each queue row is looked up by id,
     * and a row whose track can no longer be found is dropped.
     */
    fun getLocalTracks(): List<Track>? {
        val localTracks = playingListDao.getPlayingList()
        return if (localTracks.isEmpty()) {
            // Local track store is empty, query local cache first, and store them all.
            val listTracksCache = StorageUtil.getList("TRACK_LIST", TrackInfo::class.java) ?: arrayListOf()
            val tracks = ArrayList<Track>()
            listTracksCache.forEach {
                tracks.add(it.convertToTrack())
            }

            // Clear the old cached list.
            StorageUtil.putList("TRACK_LIST", emptyList<TrackInfo>())
            this.saveTracks(tracks)
            tracks
        } else {
            val tracks = ArrayList<Track>(localTracks.size)
            for (playingList in localTracks) {
                val track = getTrackById(playingList.id)
                if (null != track) {
                    // Event data is stored on the queue entry, not on the track row, so it has to
                    // be copied back onto the track read from the database.
                    track.setAudioEventData(playingList.eventData)
                    tracks.add(track)
                }
            }
            tracks
        }
    }

    /**
     * Replaces the stored queue with trackList in list order and stamps each entry with the
     * current time. An empty list leaves the existing queue as it is, so this method cannot empty
     * the queue.
     */
    fun saveTracks(trackList: ArrayList<Track>) {
        if (trackList.isNotEmpty()) {
            playingListDao.clearPlayingList()
        }

        trackList.forEach { track ->
            val playingListEntity = PlayingListEntity()
            playingListEntity.id = track.getTrackId()
            playingListEntity.eventData = track.getAudioEventData()
            playingListEntity.addTime = System.currentTimeMillis()
            playingListDao.insert(playingListEntity)
        }
    }

    fun getUploadLocalTag(): Int {
        // The legacy "LAST_UPLOADED_HASH" value serves as the default. A hash saved under the old
        // key keeps counting until setUploadLocalTag writes the new key.
        val oldUpload = StorageUtil.getObject("LAST_UPLOADED_HASH", Int::class.java) ?: 0
        return kvStorage.get(KEY_UPLOAD_LOCAL_TAG, oldUpload)
    }

    fun setUploadLocalTag(hash: Int) {
        kvStorage.put(KEY_UPLOAD_LOCAL_TAG, hash)
    }

    fun getTrackLiveData(id: String, isFetch: Boolean = false): android.arch.lifecycle.MutableLiveData<Track> {
        return loadTrackLiveData(id, isFetch)
    }

    /**
     * Chooses how to store the track from what the database already holds. A track not yet stored
     * gets a full saveTrackInfo. If the stored copy already has an album and artists, or if
     * neither copy is complete, the work goes to CommonDataManager.saveTrack. If only the incoming
     * copy is complete, for example a stored row with no album and an incoming track with album
     * and artists, the old row is deleted and saved again in full. Always returns true.
     */
    fun saveTrack(track: Track): Boolean {
        val trackInDB = getTrackById(track.getTrackId())
        when {
            trackInDB == null -> saveTrackInfo(track)
            trackInDB.getAlbum() != null && trackInDB.getArtists().isNotEmpty() -> CommonDataManager.saveTrack(track)
            track.getAlbum() != null && track.getArtists().isNotEmpty() -> {
                // This delete is needed because saveTrackInfo returns at once when a track row
                // with this id already exists.
                trackDao.delete(trackInDB)
                saveTrackInfo(track)
            }
            else -> CommonDataManager.saveTrack(track)
        }

        return true
    }

    fun getTrackById(id: String): Track? {
        return findTrack(id)
    }

    /**
     * Writes the album, the artists, one track–artist link per artist, and the track row. It
     * returns true without writing anything when the track already exists. Failed DAO writes are
     * only logged, and the method returns false only when an exception is thrown.
     */
    fun saveTrackInfo(track: Track): Boolean {
        val trackInDB = trackDao.getTrackById(track.getTrackId())
        if (trackInDB != null) return true
        try {
            val album = track.getAlbum()
            if (album != null && !albumDao.upsert(album)) {
                Logger.error("Album[id:${album.albumId}] Info update error!")
            }

            val artists = track.getArtists()
            // A link row is written for each artist even when that artist's upsert reported a
            // failure.
            artists.forEach { artist ->
                if (!artistDao.upsert(artist)) {
                    Logger.error("[Artist:${artist.id} update error!")
                }

                val trackArtistEntity = TrackArtistEntity()
                trackArtistEntity.artistId = artist.id
                trackArtistEntity.trackId = track.getTrackId()
                saveTrackLink(trackArtistEntity)
            }

            if (!insertTrack(track)) {
                Logger.error("[Track:${track.getTrackId()} update error!")
            }

            track.setAlbumInfo(album)
            track.setArtists(artists)

            return true
        } catch (e: Exception) {
            ExceptionReporter.a(e, "saveTrackInfo")
            return false
        }
    }

    /**
     * Requests track detail and player info, then merges the result and stores it. The
     * "track_info" section is asked for only when videoId is empty. If the response has no track,
     * the stored copy is used, and if neither exists the request fails with TRACK_NOT_FOUND.
     * Player info for the normal and the immersion video is saved as Media records before the
     * track is posted with the server log id.
     */
    fun fetchTrackDetail(trackId: String, videoId: String, immersionVid: String): Request<Track> {
        val request = Request<Track>()
        val enableTrackInfo = if (videoId.isEmpty()) "track_info" else null
        enqueue(playingApi.getTrackDetail(trackId, videoId, immersionVid, enableTrackInfo, 2), object : ResultCallback<TrackDetailResponse> {
            override fun onSuccess(token: RequestToken, data: TrackDetailResponse) {
                val track = if (data.track == null) {
                    getTrackById(trackId)
                } else {
                    data.track?.convertToTrack()
                }
                if (track == null) {
                    request.postResult(null, ErrorCode.TRACK_NOT_FOUND)
                    return
                } else if (track.getVid().isEmpty()) {
                    track.setVid(videoId)
                }
                track.setImmersionPlayerInfo(data.immersionPlayerInfo)
                track.setPlayerInfo(data.playerInfo)
                track.setShareUrl(data.shareUrl)
                saveTrack(track)
                data.playerInfo?.let { playerInfo ->
                    (MediaDataManager.getMedia(track.getVid()) ?: Media()).let { media ->
                        media.vid = track.getVid()
                        media.fileType = media.fileType or 1
                        media.updateFromPlayerInfo(playerInfo, 1)
                        MediaDataManager.saveMedia(media)
                    }
                }
                data.immersionPlayerInfo?.let { playerInfo ->
                    (MediaDataManager.getMedia(track.getImmersionVid()) ?: Media()).let { media ->
                        media.vid = playerInfo.mediaId
                        media.fileType = media.fileType or 1
                        media.updateFromPlayerInfo(playerInfo, 3)
                        MediaDataManager.saveMedia(media)
                    }
                }
                request.postResultWithLogId(track, data.statusInfo.logId)
            }

            override fun onFailure(token: RequestToken, error: ErrorCode) {
                request.postResult(null, error)
            }
        })
        return request
    }

    fun updatePopCloseState(isPlaying: Boolean) {
        // No callback is passed, so the outcome of this call is never reported back.
        enqueue(playingApi.changePopCloseState(if (isPlaying) 2 else 1), null)
    }

    fun sendLyricFeedback(trackId: String, feedType: String): Request<Boolean> {
        val request = Request<Boolean>()

        enqueue(playingApi.lyricFeedback(trackId, 1, feedType), LyricFeedbackCallback(request))

        return request
    }

    /**
     * Downloads the lyric text, replaces the file <trackId>.lrc in the app's external "lyric"
     * directory, and pushes the lyric into the track's LiveData. If that LiveData holds no track
     * yet, a blank Track that carries only the lyric is posted, both to the LiveData and to the
     * request.
     */
    fun fetchTrackLyric(trackId: String): Request<Track> {
        val call = playingApi.getTrackLyric(trackId)
        val request = Request<Track>()
        enqueue(call, object : ResultCallback<TrackLyricResponse> {
            override fun onSuccess(token: RequestToken, data: TrackLyricResponse) {
                super.onSuccess(token, data)
                val ctx = AppUtil.context
                val lyricFilePath = "$trackId.lrc".let {
                    File(ctx.getExternalFilesDir("lyric"), it)
                }

                if (lyricFilePath.exists() && lyricFilePath.isFile) {
                    lyricFilePath.delete()
                }

                FileUtil.writeFile(data.lyric, lyricFilePath.absolutePath)

                getTrackLiveData(trackId).let { liveData ->
                    val track = liveData.value ?: Track()
                    track.setLyric(data.lyric)
                    liveData.setOrPost(track)
                    request.postResultWithLogId(track, data.statusInfo.logId)
                }
            }

            override fun onFailure(token: RequestToken, error: ErrorCode) {
                super.onFailure(token, error)
                request.postResult(null, error)
            }
        })
        return request
    }

    fun reportTracksShared(trackIds: java.util.ArrayList<Long>) {
        // The numeric ids are serialised into a single JSON string for the request. The callback
        // only uses the default handling.
        val trackIdsJson = CommonUtil.toJson(trackIds)
        enqueue(playingApi.trackShared(trackIdsJson), TrackSharedCallback())
    }

    fun reportTrackPlayed(trackId: String): Request<Boolean> {
        val request = Request<Boolean>()
        // Wraps a single id in brackets without adding quotes, so "abc" is sent as "[abc]".
        enqueue(playingApi.trackPlayed("[$trackId]"), TrackPlayedCallback(request))
        return request
    }

    /**
     * 获取曲目总数（已下载与本地）
     */
    fun getTotalTrackCount(): Request<Int> {
        val request = Request<Int>()
        // The cached and the local counts are combined with zip and added together, so 3 cached
        // plus 10 local posts 13. If either query fails, the exception is posted instead.
        val counts = Single.zip(
            playerMediaDao.countCachedTracks(),
            trackDao.countTracks(),
            TrackRepository.SumCountsCombiner
        )
        // Subscribing on the io scheduler keeps both database queries off the caller's thread.
        counts.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(
            TrackRepository.DownloadCountConsumer(request),
            TrackRepository.CountErrorConsumer(request)
        )

        return request
    }

    /**
     * 加载本地曲目
     */
    fun loadLocalTracks(offset: Long, count: Int = 100): Request<List<Track>> {
        val request = Request<List<Track>>()
        // Runs queryLocalTracks on the io scheduler, which scans MediaStore again and replaces the
        // local rows, then posts the whole sorted list or the exception.
        io.reactivex.Observable.fromCallable(Callable<List<Track>> { queryLocalTracks() })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(TrackRepository.LoadTracksConsumer(request),
                TrackRepository.QueryTracksErrorConsumer(request))
        return request
    }

    /**
     * Turns one MediaStore row into a stored local Track, or returns null to skip the row. A row
     * is skipped if it is not flagged as music, if its path is empty or contains the app's package
     * name, or if its file no longer exists. Ids come from the MediaStore _ID: id 42 gives track
     * id "local42", vid "42" and artist id "artist_42", so every song gets its own artist record
     * even when artist names match. Any exception while the row is read is logged, and the row is
     * skipped.
     */
    private fun buildTrackFromCursor(cursor: Cursor): Track? {
        try {
            val mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
            val title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
            val artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
            val album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM))
            val albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
            val duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))
            val size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE))
            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
            val isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0

            if (!isMusic || path.isEmpty() || path.contains(AppUtil.appPackageName)) {
                return null
            }

            val file = File(path)
            if (!file.exists()) {
                return null
            }

            val track = Track()
            val trackId = "local$mediaId"
            track.setTrackId(trackId)

            val media = Media().apply {
                vid = mediaId.toString()
                this.mediaId = trackId
                infoType = 1
                this.file = file
            }
            track.setState(1)
            track.setName(title)

            val albumInfo = Album().apply {
                name = album
                this.albumId = albumId.toString()
            }
            track.setAlbumId(albumInfo.albumId)
            track.setAlbumInfo(albumInfo)

            track.setVid(media.vid)
            // The album art URI is built only for a non-zero album id, by appending that id to the
            // album art content URI.
            if (albumId != 0L) {
                albumInfo.urlPic = UrlInfo().apply {
                    uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString()
                }
            }

            val artistKey = "artist_$mediaId"
            val artistItem = ArtistEntity().apply {
                name = artist
                id = artistKey
            }
            track.getArtists().add(artistItem)

            track.setDuration(duration)
            // The file size is stored in the sync-time field.
            track.setSyncTime(size)
            track.setCreateTime(System.currentTimeMillis())
            track.setModifyTime(System.currentTimeMillis())

            // Building a track also writes its Media row and its track rows, so reading the cursor
            // refreshes the database as a side effect.
            playerMediaDao.upsert(media)
            saveTrack(track)

            return track
        } catch (e: Exception) {
            Logger.error(getModelName(), "Query track info error", e)
        }

        return null
    }

    /**
     * 查询设备上的本地曲目
     */
    fun queryLocalTracks(): List<Track> {
        // Deletes every local track first and then rebuilds them from MediaStore, so songs removed
        // from the device also leave the database. If the query throws partway through, the tracks
        // built so far are returned and the cursor is still closed.
        trackDao.deleteLocalTracks()
        val tracks = ArrayList<Track>()

        val selection = "${MediaStore.Audio.Media.IS_MUSIC}!=0"
        var cursor: Cursor? = null
        try {
            cursor = AppUtil.context.contentResolver
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    selection,
                    null,
                    MediaStore.Audio.Media.TITLE + " ASC")
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val track = buildTrackFromCursor(cursor)

                    track?.let { tracks.add(it) }
                }
            }
        } catch (e: Exception) {
            Logger.error(getModelName(), "Query track info error, total exception", e)
        } finally {
            cursor?.close()
        }
        // The cursor is read in title order, but the result is sorted again by Track's own natural
        // ordering.
        tracks.sort()
        return tracks
    }

    private fun hasAudioSuffix(name: String): Boolean {
        return audioSuffixes.any { name.endsWith(it, true) }
    }

    /**
     * Walks external storage breadth-first to find audio files, then hands them to the system
     * media scanner so that MediaStore indexes them, and finally posts the result of
     * queryLocalTracks. Unavailable storage is reported at once with STORAGE_UNAVAILABLE. The walk
     * itself runs on the shared thread pool.
     */
    fun scanDeviceMusic(): Request<List<Track>> {
        val request = Request<List<Track>>()
        val rootDir = externalStorageDir;
        if (rootDir == null || !rootDir.exists()) {
            request.postResult(null, ErrorCode.STORAGE_UNAVAILABLE)

            return request
        }

        ThreadPoolHolder.getExecutor().submit(Runnable {
            try {
                val files = LinkedList<File>()
                val dirList = LinkedList<File>()
                dirList.add(rootDir)
                while (dirList.size > 0) {
                    val currentDir = dirList.pop()
                    val path = currentDir.path
                    val relPath = path.removePrefix(rootDir.path)
                    // Depth is the number of segments in the relative path split on the separator.
                    // The leading separator adds an empty first segment, so the root counts as 1,
                    // "/a/b/c/d/e" counts as 6 and is kept, and "/a/b/c/d/e/f" counts as 7 and is
                    // skipped.
                    val dirCount = relPath.split(File.separator).size

                    // Skip paths deeper than six levels and the excluded folders.
                    if (dirCount > 6 || scanDirs.any { it == path }) {
                        continue
                    }

                    // Files are queued together with directories, so the suffix test runs when
                    // each file is popped. If listFiles returns null for a directory that cannot
                    // be read, nothing is added.
                    if (currentDir.isFile) {
                        if (hasAudioSuffix(path)) {
                            files.add(currentDir)
                        }
                    } else {
                        currentDir.listFiles()?.forEach {
                            dirList.add(it)
                        }
                    }
                }

                // The listener needs the connection to ask for scans, so the connection is
                // assigned before connect(). Scanning begins in onMediaScannerConnected.
                val listener = MediaScanListener(files, request)
                val scanConnection = MediaScannerConnection(AppUtil.context,
                    listener)
                listener.scanConnection = scanConnection
                scanConnection.connect()
            } catch (e: Exception) {
                ExceptionReporter.a(e)
                Logger.error(getModelName(), "scanDeviceMusic", e)
            }
        })

        return request
    }

    /**
     * Joins the ids and calls the collect endpoint. On each emission it links the requested ids to
     * the current user and raises the cached collection count by the number of ids sent. Nothing
     * is sent until the caller subscribes.
     */
    fun collectTracks(ids: List<String>): Observable<List<Long>> {
        return playingApi.collectTracks(joinIds(ids))
                .map(CollectedTracksMapper)
                .doOnNext(CollectTracksConsumer(ids))
    }

    /**
     * Same flow as collectTracks for a single id. Each emission adds one to the cached collection
     * count.
     */
    fun collectTrack(id: String): Observable<Long?> {
        return playingApi.collectTrack(id)
                .map(CollectedTrackMapper)
                .doOnNext(CollectTrackConsumer(id))
    }

    /**
     * Removes the joined ids from the collection. Every emitted list then goes to
     * RefreshCacheConsumer, which acts on the ids the server reports as deleted.
     */
    fun unCollectTracks(ids: List<String>): Observable<List<Long>?> {
        return playingApi.unCollectTrack(joinIds(ids))
                .map(DeletedTracksMapper)
                .filter(KeepAllPredicate)
                .doOnNext(RefreshCacheConsumer)
    }

    fun loadCachedTracks(): Request<List<Track>> {
        val request = Request<List<Track>>()
        // observeOn moves the consumer, including its album and artist DAO reads, onto the io
        // scheduler.
        playerMediaDao.getCachedTracks()
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(
                LocalTracksConsumer(request),
                LocalTracksErrorConsumer(request)
            )
        return request
    }

    fun uploadLocalTracks(localTracks: List<Track>?, s: String, sign: String?): Observable<BaseResponse> {
        // Each track becomes an InnerTrack that holds only artist, album, name, duration and size,
        // and the list is uploaded as one JSON string.
        val trackInfos = ArrayList<InnerTrack>()
        localTracks?.forEach { trackInfos.add(InnerTrack(it)) }
        val trackList = CommonUtil.toJson(trackInfos)
        return localApi.uploadLocalPlaylist(trackList, "")
    }

    /**
     * Uploads the local library again once per app version. The stored VERSION_CODE changes only
     * after an upload response arrives, so an upload that fails is tried again on the next call.
     * With no track rows, MediaStore is scanned first. Otherwise tracks are read through
     * observeTracksBefore, with the current time and the row count as arguments.
     */
    fun uploadLocalTracksWhenUpdate() {
        val versionCode = AppUtil.apkVersionCode
        val versionCodeStored = kvStorage.get("VERSION_CODE", 0)
        if (versionCode != versionCodeStored) {
            // The app version changed, upload the local tracks again.
            trackDao.countTracks().flatMapMaybe(Function<Int, io.reactivex.Maybe<List<Track>>> {
                if (it == 0) {
                    io.reactivex.Maybe.fromCallable(Callable<List<Track>> { queryLocalTracks() })
                } else {
                    trackDao.observeTracksBefore(System.currentTimeMillis(), it)
                }
            }).flatMapObservable(Function<List<Track>, Observable<BaseResponse>> { uploadLocalTracks(it, "", "") })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(Consumer<BaseResponse> {
                        kvStorage.put("VERSION_CODE", versionCode)
                    }, Consumer<Throwable> { err ->
                        Logger.error(getModelName(), "uploadLocalTracksWhenUpdate [current:$versionCode]", err)
                    })
        }
    }

    /**
     * For each track, removes its Media row and any file that record points at, and then deletes
     * the track row.
     */
    fun deleteTracks(items: Collection<Track>) {
        items.forEach {
            val media = MediaManager.getMedia(it.getVid(), 1)
            playerMediaDao.deleteMedia(media.vid)
            media.file?.let {
                FileUtil.removeFileByFile(it)
            }
            trackDao.delete(it)
        }
    }

    /**
     * Scans the files one at a time and posts the MediaStore query once the index runs past the
     * end. With two files: the connect callback scans index 0, the first completion raises the
     * index to 1 and scans the second file, and the next completion raises it to 2, so
     * scanNextFile disconnects and posts. An empty list posts on the first connect callback.
     */
    private inner class MediaScanListener(private val files: List<File>, private val request: Request<List<Track>>)
        : android.media.MediaScannerConnection.MediaScannerConnectionClient {
        private var scanIndex = 0
        /**
         * Set by scanDeviceMusic before connect(), and cleared when the scan finishes.
         */
        var scanConnection: android.media.MediaScannerConnection? = null

        override fun onMediaScannerConnected() {
            scanNextFile()
        }

        override fun onScanCompleted(path: String?, uri: Uri?) {
            if (scanIndex >= files.size) {
                scanConnection?.disconnect()
                scanConnection = null
                request.postResultWithLogId(queryLocalTracks())
            } else {
                ++scanIndex
                scanNextFile()
            }
        }

        private fun scanNextFile() {
            if (files.isEmpty() || scanIndex >= files.size) {
                scanConnection?.disconnect()
                scanConnection = null
                request.postResultWithLogId(queryLocalTracks())
                return
            }
            val srcFile = files[scanIndex]
            scanConnection?.scanFile(srcFile.path, null)
        }
    }

    /**
     * Holds the fields sent when local tracks are uploaded. size reads the sync-time field, where
     * buildTrackFromCursor stores the file size.
     */
    private class InnerTrack(trackInfo: Track) : BaseInfo {
        val artist = trackInfo.getAllArtistName()
        val album = trackInfo.getAlbum()?.name ?: ""
        val track = trackInfo.getName()
        val duration = trackInfo.getDuration()
        val size = trackInfo.getSyncTime()
    }


    /**
     * Turns the feedback call into a Boolean: true with the log id on success, and false with the
     * error code on failure.
     */
    private class LyricFeedbackCallback(private val request: Request<Boolean>) : ResultCallback<LyricFeedbackResponse> {
        override fun onSuccess(token: RequestToken, data: LyricFeedbackResponse) {
           request.postResultWithLogId(true, data.statusInfo.logId)
        }

        override fun onFailure(token: RequestToken, error: ErrorCode) {
            request.postResult(false, error)
        }
    }

    /**
     * Same Boolean mapping as LyricFeedbackCallback, but it also runs the default ResultCallback
     * handling and logs the log id.
     */
    private class TrackPlayedCallback(private val request: Request<Boolean>) : ResultCallback<TrackPlayedResponse> {
        override fun onSuccess(token: RequestToken, data: TrackPlayedResponse) {
            super.onSuccess(token, data)
            request.postResultWithLogId(true, data.statusInfo.logId)
            Logger.debug("TrackPlayedResponse success ${data.statusInfo.logId}")
        }

        override fun onFailure(token: RequestToken, error: ErrorCode) {
            super.onFailure(token, error)
            request.postResult(false, error)
        }
    }

    private class TrackSharedCallback : ResultCallback<TrackSharedResponse> {
        override fun onSuccess(token: RequestToken, data: TrackSharedResponse) {
            super.onSuccess(token, data)
        }

        override fun onFailure(token: RequestToken, error: ErrorCode) {
            super.onFailure(token, error)
        }
    }

    private object CollectedTracksMapper : Function<CollectTracksResponse, List<Long>> {
        override fun apply(playing: CollectTracksResponse): List<Long> = playing.collectedTracks
    }

    private class CollectTracksConsumer(private val trackList: List<String>) : Consumer<List<Long>> {
        override fun accept(list: List<Long>) = handleCollectResult(list)

        private fun handleCollectResult(trackList: List<Long>) {
            val userId = AccountManager.getUserId()
            // Uses the ids given to the constructor, not the list the server returned, for both
            // the links and the count increase.
            trackDao.addTrackLinksDescending(this.trackList, userId)
            // The count changes only if a user LiveData exists for this user, and it changes
            // through postUpdate.
            LiveDataCache.getUserLiveData(userId)?.postUpdate {
                countTrackCollection = countTrackCollection + this@CollectTracksConsumer.trackList.size
            }
        }
    }

    private object CollectedTrackMapper : Function<CollectTrackResponse, Long?> {
        override fun apply(playing: CollectTrackResponse) = playing.collectedTrack
    }

    private class CollectTrackConsumer(private val trackId: String) : Consumer<Long?> {
        override fun accept(collectedTrack: Long?) = handleCollect(collectedTrack)

        private fun handleCollect(collectedTrack: Long?) {
            val userId = AccountManager.getUserId()
            trackDao.addTrackLinksDescending(listOf(trackId), userId)
            LiveDataCache.getUserLiveData(userId)?.postUpdate { countTrackCollection = countTrackCollection + 1 }
        }
    }

    /**
     * Adds the downloaded and the local track counts.
     */
    private object SumCountsCombiner : BiFunction<Int, Int, Int> {
        override fun apply(downloadCount: Int, localCount: Int): Int = sumCounts(downloadCount, localCount)

        private fun sumCounts(downloadCount: Int, localCount: Int): Int = downloadCount + localCount
    }

    /**
     * Posts the total track count [normalCount] to the request.
     */
    private class DownloadCountConsumer(private val request: Request<Int>) : Consumer<Int> {
        override fun accept(normalCount: Int) = onCountLoaded(normalCount)

        fun onCountLoaded(normalCount: Int) = request.postResultWithLogId(normalCount)
    }

    /**
     * Posts an error raised while counting the tracks to the result request.
     */
    private class CountErrorConsumer(private val request: Request<Int>) : Consumer<Throwable> {
        override fun accept(err: Throwable) = onCountError(err)

        fun onCountError(err: Throwable) = request.postException(null, err)
    }

    /**
     * Track infos are preloaded, append the lost album and artist infos to post to the result request.
     */
    private class LocalTracksConsumer(private val request: Request<List<Track>>) : Consumer<List<Track>> {
        override fun accept(result: List<Track>) = fillTrackDetails(result)

        fun fillTrackDetails(result: List<Track>) {
            result.forEach {
                // Each preloaded track gets its album and artists again from their tables, since
                // the cached rows carry only ids.
                it.setAlbumInfo(albumDao.getAlbumById(it.getAlbumId()))
                val artists = artistDao.getTrackArtists(it.getTrackId())
                it.getArtists().addAll(artists)
            }

            request.postResultWithLogId(result)
        }
    }

    private class LocalTracksErrorConsumer(private val request: Request<List<Track>>) : Consumer<Throwable> {
        override fun accept(err: Throwable) = onLocalTracksError(err)

        fun onLocalTracksError(err: Throwable) = request.postException(null, err)
    }

    private class LoadTracksConsumer(private val request: Request<List<Track>>) : Consumer<List<Track>> {
        override fun accept(tracks: List<Track>) = onTracksLoaded(tracks)

        fun onTracksLoaded(tracks: List<Track>) = request.postResultWithLogId(tracks)
    }

    private class QueryTracksErrorConsumer(private val request: Request<List<Track>>) : Consumer<Throwable> {
        override fun accept(err: Throwable) = onQueryError(err)

        fun onQueryError(err: Throwable) = request.postException(null, err)
    }

    private object DeletedTracksMapper : Function<UnCollectTrackResponse, List<Long>?> {
        override fun apply(playing: UnCollectTrackResponse) = playing.deletedTracks
    }

    private object KeepAllPredicate : Predicate<List<Long>?> {
        override fun test(it: List<Long>) = keepAll(it)

        fun keepAll(it: List<Long>?) = true
    }

    private object RefreshCacheConsumer : Consumer<List<Long>?> {
        override fun accept(deletedTrackIds: List<Long>?) = refreshLocalTrackCache(deletedTrackIds)

        fun refreshLocalTrackCache(deletedTrackIds: List<Long>?) {
            // Deletes the current user's links for the deleted ids, converted to strings, and
            // lowers the cached collection count by the number deleted, so 3 deleted ids take a
            // count of 10 down to 7.
            trackDao.deleteLinksByIds(deletedTrackIds!!.map { it.toString() }, AccountManager.getUserId(), 0, 0)
            LiveDataCache.getUserLiveData(AccountManager.getUserId())?.postUpdate { countTrackCollection = countTrackCollection - deletedTrackIds.size }
        }
    }
}
