/*
 * Serves as the shared data layer between the local LavaDatabase and the app's LiveData observers.
 * load*LiveData methods assemble an entity with its linked rows (album, artists, tracks, owner)
 * through the DAOs and cache one MutableLiveData per key in LiveDataCache, so repeated calls
 * return the same object without reloading. Save methods write entities and their join rows. Each
 * track write ends in fetchTrack, which re-reads the track and posts it to its cached LiveData so
 * observers see the stored state.
 */
package com.aldenor.android.bach.common.base

import android.arch.lifecycle.MutableLiveData
import android.os.Looper
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.AlbumArtist
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.LavaDatabase
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.TrackArtistEntity
import com.aldenor.android.bach.common.db.TrackPlaylist
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.repository.LiveDataCache
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.arch.BaseModel
import com.bytedance.common.utility.f

/**
 * 这是Common公共的管理类，可以用来做db和自己的交互
 */
abstract class CommonDataManager : BaseModel() {
    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so only one database instance is built even if
         * several threads touch it first.
         */
        private val dbLazy: Lazy<LavaDatabase> = lazy { LavaDatabase.getDatabase(AppUtil.context) }

        /**
         * These DAO fields are filled when the companion is initialized, so the database is opened
         * at that moment rather than on first DAO use.
         */
        internal val playlistDao = getDatabase().playlistDao()
        internal val trackDao = getDatabase().trackDao()
        internal val artistDao = getDatabase().artistDao()
        internal val albumDao = getDatabase().albumDao()
        internal val userDao = getDatabase().userDao()
        internal val channelDao = getDatabase().channelDao()
        internal val ownerVibeDao = getDatabase().ownerVibeDao()
        internal val playerMediaDao = getDatabase().playerMediaDao()
        internal val playingListDao = getDatabase().playingListDao()
        
        private fun getDatabase(): LavaDatabase {
            return dbLazy.value
        }
        
        fun getPlaylistDao() = playlistDao

        fun getTrackDao() = trackDao
        
        fun getArtistDao() = artistDao
        
        fun getAlbumDao() = albumDao
        
        fun getUserDao() = userDao
        
        fun getChannelDao() = channelDao

        fun getOwnerVibeDao() = ownerVibeDao

        fun getPlayerMediaDao() = playerMediaDao

        fun getPlayingListDao() = playingListDao

        /**
         * The first call for an id has no cache entry yet, so loadTrackLiveData creates one. That
         * reads and posts the track, and then this call posts it again.
         */
        fun fetchTrack(id: String): Track? {
            val track = findTrack(id)
            loadTrackLiveData(id).postValue(track)
            return track
        }

        fun saveTrack(track: Track) {
            trackDao.update(track)
            // The !! throws if the track has no id, after the update has already run.
            fetchTrack(track.getTrackId()!!)
        }

        fun saveTrackLink(link: TrackArtistEntity) {
            trackDao.insertTrackArtist(link)
            fetchTrack(link.trackId!!)
        }

        fun saveTracks(tracks: List<Track>) {
            // Every track gets its own fetchTrack, so saving N tracks causes N follow-up reads,
            // each with album and artist lookups.
            trackDao.insertEntities(tracks)
            tracks.forEach {
                fetchTrack(it.getTrackId()!!)
            }
        }

        fun insertTrack(track: Track): Boolean {
            val ok = trackDao.upsert(track)
            fetchTrack(track.getTrackId()!!)
            return ok
        }

        /**
         * The album id must be non-null or !! throws. Artists are appended to the track's existing
         * list, not replacing it.
         */
        fun findTrack(id: String): Track? {
            val track = trackDao.getTrackById(id)
            return track?.apply {
                setAlbumInfo(albumDao.getAlbumById(getAlbumId()!!))
                getArtists().addAll(artistDao.getTrackArtists(getTrackId()!!))
                loadPlayerInfo()
            }
        }

        /**
         * On a cache hit the stored LiveData is returned as is, even if the database has changed
         * since.
         */
        fun loadTrackLiveData(id: String, sync: Boolean = false): MutableLiveData<Track> {
            val key = "track_${id}"
            var live = LiveDataCache.getLiveData<Track>(key)
            if (live == null) {
                live = MutableLiveData<Track>()
                val track = findTrack(id)
                live.postValue(track)
                // postValue only delivers later on the main thread. When the caller is already on
                // the main thread and asked for sync, setValue makes the value readable at once.
                // The pending post then delivers the same track again.
                if (sync && Looper.myLooper() == Looper.getMainLooper()) {
                    live.setValue(track)
                }
                LiveDataCache.put(key, live)
            }
            return live!!
        }
    }

    /**
     * On a cache miss a User is built even when none is stored, so observers always get a non-null
     * user carrying the uid. On a hit nothing is reloaded.
     */
    fun loadUserLiveData(uid: String): MutableLiveData<User> {
        var user: User? = null
        var live = LiveDataCache.getUserLiveData(uid)
        if (live == null) {
            live = MutableLiveData<User>()
            user = userDao.getUserById(uid)
            if (user == null) {
                user = User()
            }
            val playlists = playlistDao.getPlaylistsByOwnerId(uid)
            if (playlists != null) {
                // Each owned playlist is pointed back at the user and added to its playlists,
                // linking the two objects in both directions.
                playlists.forEach {
                    it.owner = user
                    user.playlists.add(it)
                }
            }
            user.id = uid
            live.postValue(user)
            LiveDataCache.put("user_${uid}", live)
        }
        return live!!
    }

    fun loadPlaylistLiveData(id: String): MutableLiveData<PlaylistEntity> {
        val key = "playlist_${id}"
        var live = LiveDataCache.getLiveData<PlaylistEntity>(key)
        if (live == null) {
            live = MutableLiveData<PlaylistEntity>()
            live.postValue(loadPlaylist(id))
            LiveDataCache.put(key, live)
        }
        return live!!
    }

    fun loadAlbumLiveData(id: String): MutableLiveData<Album> {
        val key = "album_${id}"
        var live = LiveDataCache.getLiveData<Album>(key)
        if (live == null) {
            live = MutableLiveData<Album>()
            live.postValue(loadAlbum(id))
            LiveDataCache.put(key, live)
        }
        return live!!
    }

    fun loadArtistLiveData(id: String): MutableLiveData<ArtistEntity> {
        val key = "artist_${id}"
        var live = LiveDataCache.getLiveData<ArtistEntity>(key)
        if (live == null) {
            live = MutableLiveData<ArtistEntity>()
            val artist: ArtistEntity? = artistDao.getArtistById(id)
            live.postValue(artist)
            LiveDataCache.put(key, live)
        }
        return live!!
    }

    // Inserts the source tracks missing from target at its front, keeping their order
    protected fun mergeTracks(target: ArrayList<Track>, source: List<Track>) {
        val ids = HashSet<String?>()
        target.forEach {
            ids.add(it.getTrackId())
        }

        // index counts the insertions, so each new track lands after the previous one. For
        // example, target [A,B] and source [C,A,D,C] give [C,D,A,B]. The second C is skipped
        // because its id was added to ids.
        var index = 0
        source.forEach {
            if (!ids.contains(it.getTrackId())) {
                target.add(index, it)
                ids.add(it.getTrackId())
                index += 1
            }
        }
    }

    fun saveTrackInfo(trackInfo: TrackInfo): Track {
        val track = Track()

        // Any exception ends the save early, and the Track is still returned, possibly only partly
        // filled.
        try {
            val albumLink = trackInfo.album
            var album: Album? = null
            if (albumLink.id != "") {
                album = albumDao.getAlbumById(albumLink.id)
                if (album == null) {
                    album = Album()
                }
                // A stored album is reused, but its id, name and picture are overwritten from the
                // link. A false upsert result does not stop the save.
                album.albumId = albumLink.id
                album.name = albumLink.name
                album.urlPic = albumLink.urlPic

                if (!albumDao.upsert(album)) {
                    f.c("Album[id:" + album.albumId + "] Info update error!")
                }
            }

            val artists = arrayListOf<ArtistEntity>()
            trackInfo.artists.forEach {
                var artist: ArtistEntity? = artistDao.getArtistById(it.id)
                if (artist == null) {
                    artist = ArtistEntity()
                }
                artist.id = it.id
                artist.name = it.name
                artist.picUrl = it.urlPic

                if (!artistDao.upsert(artist)) {
                    f.c("[Artist:" + artist.id + " update error!")
                }

                artists.add(artist)

                val entity = TrackArtistEntity()
                entity.artistId = artist.id
                entity.trackId = trackInfo.id

                // Each link write triggers fetchTrack for a track that may not be inserted yet, so
                // that LiveData can briefly hold null or stale data.
                saveTrackLink(entity)
            }

            track.updateFrom(trackInfo)

            if (!insertTrack(track)) {
                f.c("[Track:" + track.getTrackId() + " update error!")
            }

            // Album and artists are attached only to the returned object after the insert. Readers
            // of the database get them through the join tables instead.
            track.setAlbumInfo(album)
            track.setArtists(artists)
        } catch (e: Exception) {
            com.bytedance.article.common.a.h.b.a(e, "saveTrackInfo")
        }

        return track
    }

    protected fun loadAlbum(id: String): Album? {
        val album = albumDao.getAlbumById(id)
        // Every track receives the album's artist list, not its own track artists, and a reference
        // to this album.
        album?.apply {
            val artists = artistDao.getAlbumArtists(id)
            val tracks = trackDao.getTracksByAlbumId(id)
            tracks.forEach {
                it.getArtists().addAll(artists)
                it.setAlbumInfo(album)
            }
            this.tracks.addAll(tracks)
            this.artists.addAll(artists)
        }
        return album
    }

    protected fun loadPlaylist(id: String): PlaylistEntity? {
        val playlist = playlistDao.getPlaylistById(id)
        // Each track costs one album lookup and one artist lookup, on top of the owner and track
        // queries.
        playlist?.apply {
            owner = userDao.getUserById(ownerId)
            val tracks = trackDao.getTracksByPlaylistId(id)
            tracks.forEach {
                it.setAlbumInfo(albumDao.getAlbumById(it.getAlbumId()!!))
                val artists = artistDao.getTrackArtists(it.getTrackId()!!)
                it.getArtists().addAll(artists)
            }
            this.tracks.addAll(tracks)
        }
        return playlist
    }

    protected fun saveArtists(artists: List<ArtistEntity>) {
        artistDao.insertEntities(artists)
    }

    protected fun saveUsers(users: List<User>) {
        userDao.insertEntities(users)
    }

    protected fun saveTrackInfos(tracks: ArrayList<TrackInfo>) {
        tracks.forEach {
            saveTrackInfo(it)
        }
    }

    protected fun savePlaylists(lists: List<PlaylistEntity>) {
        val owners = mutableListOf<User>()
        val joinItems = arrayListOf<TrackPlaylist>()
        val tracks = mutableListOf<Track>()

        lists.forEach { playlist ->
            val owner = playlist.owner
            // An owner is queued only when no user row with that ownerId exists yet, so stored
            // users are not overwritten.
            if (owner != null && userDao.getUserById(playlist.ownerId) == null) {
                owners.add(owner)
            }

            // The clock is read again for each playlist, so timestamps restart per playlist. Three
            // tracks at now=1000 get 1000, 999 and 998, so sorting by addTime descending gives
            // back the list order.
            var now = System.currentTimeMillis()

            // Each following track gets a timestamp 1 ms earlier
            playlist.tracks.forEach {
                tracks.add(it)

                val item = TrackPlaylist()
                item.trackId = it.getTrackId()
                item.playlistId = playlist.id
                item.addTime = now
                item.updateTime = now
                joinItems.add(item)

                now -= 1
            }
        }

        // Tracks go in first, then the join rows, then the playlists, then the new owners.
        saveTracks(tracks)
        playlistDao.insertPlaylistTracks(joinItems)
        playlistDao.insertEntities(lists)
        saveUsers(owners)
    }

    protected fun saveAlbums(albums: List<Album>) {
        val artists = mutableListOf<ArtistEntity>()
        val joinItems = arrayListOf<AlbumArtist>()

        albums.forEach { album ->
            album.artists.forEach {
                // An artist that is already stored is queued from its stored row, so the album's
                // own copy of that artist's fields is not written.
                val artist = artistDao.getArtistById(it.id)
                if (artist != null) {
                    artists.add(artist)
                } else {
                    artists.add(it)
                }

                val item = AlbumArtist()
                item.albumId = album.albumId
                item.artistId = it.id
                joinItems.add(item)
            }
        }

        // Artist rows are written before the album rows and their album-artist links.
        saveArtists(artists)

        albumDao.insertEntities(albums)
        albumDao.insertAlbumLinks(joinItems)
    }

    /**
     * Because this is final, no subclass can change the response: an unauthorized result always
     * logs the account out.
     */
    final override fun onUnauthorized() {
        AccountManager.logout()
    }

    fun joinIds(ids: List<String>): String {
        // The ids are not quoted. ["a","b"] becomes "[a,b]", and an empty list becomes "[]".
        return ids.joinToString(prefix = "[", separator = ",", postfix = "]")
    }

    /**
     * The id is wrapped in brackets, so "x" becomes "[x]".
     */
    fun formatSingleId(id: String): String {
        return joinIds(listOf(id))
    }
}
