/*
 * Keeps a user's profile and music library (recently played, tracks, albums, artists, playlists)
 * in step between the account API, the local DAOs and the shared LiveData holders in
 * LiveDataCache. Each fetch method enqueues an API call and returns a Request at once; on success
 * the callback clears the user's earlier rows, saves entities and GroupUserLinkEntity rows, pushes
 * the new list into a LiveData, updates the matching count through updateCount and then posts the
 * result. The get methods return a cached LiveData straight away and fill it later from the
 * database on the thread pool. Counts and profile fields live on the single user held by
 * LiveDataCache.userLiveData, which getUserData reloads whenever a different id is asked for.
 */
package com.aldenor.android.bach.common.repository

import android.arch.lifecycle.MutableLiveData
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.GroupUserLinkEntity
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.common.services.ThreadPoolHolder
import com.aldenor.android.bach.mymusic.net.AccountApi
import com.aldenor.android.bach.mymusic.net.AlbumListResponse
import com.aldenor.android.bach.mymusic.net.AppendTracksResponse
import com.aldenor.android.bach.mymusic.net.ArtistListResponse
import com.aldenor.android.bach.mymusic.net.PlaylistListResponse
import com.aldenor.android.bach.mymusic.net.RecentlyPlayedResponse
import com.aldenor.android.bach.mymusic.net.TrackListResponse
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.bach.user.net.UserAvatarResponse
import com.aldenor.android.bach.user.net.UserUpdateResponse
import com.aldenor.android.common.CommonUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.net.ResultCallback
import com.bytedance.common.utility.f
import java.io.File

class MyMusicRepository : CommonDataManager() {

    /**
     * Built once per repository instance; every network call below goes through it and
     * CommonDataManager's enqueue, which returns the token stored in each Request's idGenerator.
     */
    private val accountApi: AccountApi
            = RetrofitFactory.createService(AccountApi::class.java)

    companion object

    /**
     * Saves the incoming user to the database, then publishes it through the user's LiveData. If
     * that LiveData already holds a user, its playlists are moved onto the incoming object so they
     * are not lost when the value is replaced.
     */
    fun mergeUserInfo(uid: String, user: User): User {
        userDao.upsertUser(user)

        val liveData = loadUserLiveData(uid)
        val cachedUser = liveData.value
        if (cachedUser != null) {
            user.playlists = cachedUser.playlists
        }
        liveData.setOrPost(user)

        return user
    }

    /**
     * Returns the shared user LiveData and reloads it only when it is empty or holds another id. A
     * reload reads the user and the playlists owned by that id from the DAOs on the calling
     * thread, points each playlist's owner back at this user and appends them to its playlists.
     */
    fun getUserData(id: String): MutableLiveData<User> {
        val liveData = LiveDataCache.userLiveData
        var user = liveData.value

        // Example: if the cache holds user "a", a call with "b" reloads from the database, while a
        // call with "a" reposts the cached object unchanged.
        if (user == null || user.id != id) {
            user = userDao.getUserById(id)
            // A missing database row still yields a blank User carrying the requested id, so the
            // value set here is not null.
            if (user == null) {
                user = User()
            }
            user.id = id

            val playlists = playlistDao.getPlaylistsByOwnerId(id)

            if (playlists != null) {
                for (playlist in playlists) {
                    playlist.owner = user
                }
            }

            if (playlists != null) {
                user.playlists.addAll(playlists)
            }
        }
        // Set even when nothing was reloaded, so observers are notified on every call.
        liveData.setOrPost(user)

        return liveData
    }

    // type: 0 recently played, 1 artists, 2 playlists, 3 albums, 4 tracks
    fun updateCount(uid: String, type: Int, count: Int) {
        // Goes through getUserData, so a uid other than the cached one first swaps the shared user
        // before the count is written.
        val liveData = getUserData(uid)
        val user = liveData.value
        if (user != null) {
            // Example: updateCount(uid, 3, 12) sets countAlbumCollection to 12; a type outside 0
            // to 4 matches no branch, but the user is still reposted.
            when(type) {
                0 -> user.countRecentlyPlayed = count
                1 -> user.countArtistCollection = count
                2 -> user.countPlaylistCollection = count
                3 -> user.countAlbumCollection = count
                4 -> user.countTrackCollection = count
            }
            liveData.setOrPost(user)
        }
    }

    /**
     * Reports the track as played; on success stores a recently played link and moves the track to
     * the front of tracksLive, then updates count type 0.
     */
    fun addRecentlyPlayed(uid: String, track: Track): Request<Track> {
        val request = Request<Track>()
        request.idGenerator = (enqueue(accountApi.addToRecentlyPlayedList(track.getTrackId()),
            object : ResultCallback<AppendTracksResponse> {
                override fun onSuccess(id: RequestToken, data: AppendTracksResponse) {
                    super.onSuccess(id, data)
                    val link = GroupUserLinkEntity()
                    link.groupId = track.getTrackId()
                    // The link takes its user from AccountManager, while the count is written for
                    // the uid parameter.
                    link.userId = AccountManager.getUserId()
                    // group type: track; link type: recently played
                    link.groupType = 0
                    link.linkType = 1
                    link.createTime = System.currentTimeMillis()
                    trackDao.insertLink(link)

                    // Rebuilds the list without any earlier copy of the track and then inserts it
                    // at index 0. Example: [B, A, C] with A added becomes [A, B, C] and the count
                    // stays 3.
                    val tracks = ArrayList<Track>()
                    LiveDataCache.tracksLive.value?.let {
                        it.iterator().forEach {
                            if (it.getTrackId()!=track.getTrackId()) {
                                tracks.add(it)
                            }
                        }
                    }
                    tracks.add(0, track)
                    LiveDataCache.tracksLive.setOrPost(tracks)
                    updateCount(uid, 0, tracks.size)
                    request.postResultWithLogId(track)
                }

                override fun onFailure(id: RequestToken, error: ErrorCode) {
                    super.onFailure(id, error)
                    // On failure the request gets a null result together with the error.
                    request.postResult(null, error)
                }
            }))

        return request
    }

    /**
     * Replaces the user's stored recently played links with the server list; the old links are
     * deleted on the callback thread before the rebuild is handed to the executor.
     */
    fun getRecentlyPlayed(uid: String): Request<List<Track>> {
        val request = Request<List<Track>>()
        request.idGenerator = (enqueue(accountApi.recentlyPlayed(),
            object : ResultCallback<RecentlyPlayedResponse> {
                override fun onSuccess(id: RequestToken, data: RecentlyPlayedResponse) {
                    super.onSuccess(id, data)
                    val userId = AccountManager.getUserId()
                    trackDao.deleteUserTrackLinks(userId)
                    ThreadPoolHolder.getExecutor().submit(Runnable {
                        try {
                                val tracks = ArrayList<Track>()
                                val links = ArrayList<GroupUserLinkEntity>()
                                // The timestamp drops by one per item so that ordering by
                                // createTime descending keeps the server order. Example: with a
                                // start of T, the first three tracks get T, T-1 and T-2.
                                var createTime = System.currentTimeMillis()
                                data.tracks.iterator().forEach {
                                    val track = saveTrackInfo(it)
                                    tracks.add(track)
                                    val link = GroupUserLinkEntity()
                                    link.groupId = track.getTrackId()
                                    link.userId = userId
                                    // group type: track; link type: recently played
                                    link.groupType = 0
                                    link.linkType = 1
                                    link.createTime = createTime
                                    links.add(link)
                                    createTime--
                                }
                                // All links are inserted in one batch after every track has been
                                // saved through saveTrackInfo.
                                trackDao.insertLinks(links)
                            updateCount(uid, 0, tracks.size)
                            LiveDataCache.tracksLive.setOrPost(tracks)
                            request.postResultWithLogId(tracks)
                        } catch (e: Exception) {
                            // Exceptions in the background work are only logged, and in that case
                            // no result is posted to the request.
                            f.c("MyMusic", "error", e)
                        }
                    })
                }

                override fun onFailure(id: RequestToken, error: ErrorCode) {
                    request.postResult(null, error)
                }
            }))
        return request
    }

    /**
     * Rebuilds the user's library tracks from the server list. The old rows are deleted on the
     * callback thread, and the saving, linking and publishing run on the executor.
     */
    fun fetchTracks(uid: String, force: Boolean): Request<List<Track>> {
        val userId = AccountManager.getUserId()
        val request = Request<List<Track>>()
        request.idGenerator = (enqueue(accountApi.trackList(),
            object : ResultCallback<TrackListResponse> {

                override fun onFailure(id: RequestToken, error: ErrorCode) {
                    request.postResult(null, error)
                }

                override fun onSuccess(id: RequestToken, data: TrackListResponse) {

                    trackDao.deleteTracksByUid(userId)
                    ThreadPoolHolder.getExecutor().submit(Runnable {

                        val links = ArrayList<GroupUserLinkEntity>()
                        var createTime = System.currentTimeMillis()
                        val tracks = ArrayList<Track>()
                        data.tracks.iterator().forEach {
                            val track = saveTrackInfo(it)
                            tracks.add(track)
                            val link = GroupUserLinkEntity()
                            link.groupId = track.getTrackId()
                            link.userId = userId
                            // group type: track; link type: library
                            link.groupType = 0
                            // Link type 0 marks a library entry, as opposed to 1 for recently
                            // played.
                            link.linkType = 0
                            link.createTime = createTime
                            links.add(link)

                            // Each saved track is also pushed to its own per-track LiveData, so
                            // anything observing a single track sees the fresh copy.
                            CommonDataManager.loadTrackLiveData(track.getTrackId()).setOrPost(track)
                            createTime--
                        }
                        trackDao.insertLinks(links)
                        // The library list goes to cachedTracksLive, which is a different holder
                        // from tracksLive, the one the recently played methods fill.
                        LiveDataCache.cachedTracksLive.setOrPost(tracks)
                        updateCount(uid, 4, tracks.size)
                        request.postResultWithLogId(tracks)
                    })
                }
            }))

        return request
    }

    /**
     * Fills a track's album from albumDao and appends its artists from artistDao; since the
     * artists are appended, they are added to whatever the track already holds.
     */
    private fun attachRelations(track: Track) {
        track.setAlbumInfo(albumDao.getAlbumById(track.getAlbumId()))
        val artists = artistDao.getTrackArtists(track.getTrackId())
        track.getArtists().addAll(artists)
    }

    /**
     * Same flow as fetchTracks, but all database work runs directly inside the callback and every
     * link uses the uid parameter as its user.
     */
    fun fetchAlbums(uid: String, force: Boolean): Request<List<Album>> {
        val request = Request<List<Album>>()
        request.idGenerator = (enqueue(accountApi.albumList(),
            object : ResultCallback<AlbumListResponse> {
                override fun onFailure(id: RequestToken, error: ErrorCode) {
                    request.postResult(null, error)
                }

                override fun onSuccess(id: RequestToken, data: AlbumListResponse) {
                    val albums = ArrayList<Album>()
                    val links = ArrayList<GroupUserLinkEntity>()
                    albumDao.clearUserAlbums(uid)

                    var createTime = System.currentTimeMillis()
                    data.albums.iterator().forEach {
                        val album = Album()
                        // Each response item becomes a new Album built from the item and its share
                        // url, and its link is keyed by the item's id.
                        album.updateFrom(it, it.shareUrl)
                        albums.add(album)

                        val link = GroupUserLinkEntity()
                        link.groupId = it.id
                        link.userId = uid
                        // group type: album; link type: library
                        link.groupType = 2
                        link.linkType = 0
                        link.createTime = createTime
                        links.add(link)
                        createTime--
                    }
                    // The albums are saved before their links are inserted, and the LiveData and
                    // count (type 3) are updated only after both writes.
                    saveAlbums(albums)
                    albumDao.insertLinks(links)
                    LiveDataCache.albumsLive.setOrPost(albums)
                    updateCount(uid, 3, albums.size)
                    request.postResultWithLogId(albums)
                }

            }))
        return request
    }

    /**
     * Mirrors fetchAlbums for artists: it clears the user's artists, saves the new ones with group
     * type 1 links, publishes artistsLive and writes count type 1.
     */
    fun fetchArtists(uid: String, force: Boolean): Request<List<ArtistEntity>> {
        val request = Request<List<ArtistEntity>>()
        request.idGenerator = (enqueue(accountApi.artistList(),
            object : ResultCallback<ArtistListResponse> {
                override fun onFailure(id: RequestToken, error: ErrorCode) {
                    request.postResult(null, error)
                }

                override fun onSuccess(id: RequestToken, data: ArtistListResponse) {
                    val artists = ArrayList<ArtistEntity>()
                    val links = ArrayList<GroupUserLinkEntity>()
                    artistDao.clearUserArtists(uid)

                    var createTime = System.currentTimeMillis()
                    data.artists.iterator().forEach {
                        val artist = ArtistEntity()
                        artist.updateFromInfo(it)
                        artists.add(artist)

                        val link = GroupUserLinkEntity()
                        link.groupId = it.id
                        link.userId = uid
                        // group type: artist; link type: library
                        link.groupType = 1
                        link.linkType = 0
                        link.createTime = createTime
                        links.add(link)
                        createTime--
                    }
                    saveArtists(artists)
                    artistDao.insertLinks(links)
                    LiveDataCache.artistsLive.setOrPost(artists)
                    updateCount(uid, 1, artists.size)
                    request.postResultWithLogId(artists)
                }

            }))
        return request
    }

    /**
     * Mirrors fetchAlbums for playlists: group type 3 links, playlistsLive, and count type 2.
     */
    fun fetchPlaylists(uid: String, force: Boolean): Request<List<PlaylistEntity>> {
        val request = Request<List<PlaylistEntity>>()
        request.idGenerator = (enqueue(accountApi.playLists(),
            object : ResultCallback<PlaylistListResponse> {
                override fun onFailure(id: RequestToken, error: ErrorCode) {
                    request.postResult(null, error)
                }

                override fun onSuccess(id: RequestToken, data: PlaylistListResponse) {
                    // The user's library links are cleared first, so the saved set always
                    // matches the latest response.
                    playlistDao.deleteLinksByUid(uid)
                    val playlistList = ArrayList<PlaylistEntity>()
                    val links = ArrayList<GroupUserLinkEntity>()
                    var createTime = System.currentTimeMillis()
                    data.playlists.iterator().forEach {
                        val playlist = PlaylistEntity()
                        playlist.bindPlaylistInfo(it, it.shareUrl)
                        playlistList.add(playlist)

                        val link = GroupUserLinkEntity()
                        link.groupId = it.id
                        link.userId = uid
                        // group type: playlist; link type: library
                        link.groupType = 3
                        link.linkType = 0
                        link.createTime = createTime
                        links.add(link)
                        createTime--
                    }
                    savePlaylists(playlistList)
                    playlistDao.insertLinks(links)
                    LiveDataCache.playlistsLive.setOrPost(playlistList)
                    updateCount(uid, 2, playlistList.size)
                    request.postResultWithLogId(playlistList)
                }
            }))
        return request
    }

    /**
     * On success writes the nickname to the database and then onto the shared user. Each
     * playlist's owner is pointed at that same object so playlists show the new name. A result is
     * posted only when the LiveData holds a user.
     */
    fun updateUserInfo(uid: String, nickname: String): Request<User> {
        val apiCall = accountApi.updateUserInfo(nickname)
        val request = Request<User>()
        request.idGenerator = (enqueue(apiCall,
            object : ResultCallback<UserUpdateResponse> {
                override fun onFailure(id: RequestToken, error: ErrorCode) {
                    super.onFailure(id, error)
                    request.postResult(null, error)
                }

                override fun onSuccess(id: RequestToken, data: UserUpdateResponse) {
                    super.onSuccess(id, data)
                    userDao.updateNickname(uid, nickname)

                    val liveData = getUserData(uid)
                    val user = liveData.value
                    if (user != null) {
                        user.nickname = nickname
                        for (playlist in user.playlists) {
                            playlist.owner = user
                        }
                        liveData.setOrPost(liveData.value)
                        request.postResultWithLogId(liveData.value)
                    }
                }

            }))
        return request
    }

    /**
     * Encoding the file to Base64 and enqueuing the call both happen on the executor, so
     * idGenerator is assigned only when that task runs, after this method has returned.
     */
    fun updateAvatar2(uid: String, file: File): Request<User> {
        val request = Request<User>()
        val liveData = getUserData(uid)
        ThreadPoolHolder.getExecutor().execute {
            val fileBase64 = CommonUtil.fileToBase64(file)
            val apiCall = accountApi.updateAvatar(fileBase64)

            val requestToken = enqueue(apiCall, object : ResultCallback<UserAvatarResponse> {
                override fun onSuccess(id: RequestToken, data: UserAvatarResponse) {
                    super.onSuccess(id, data)
                    val urlAvatar = data.urlAvatar

                    // The count of updated rows decides whether the shared user changes; the
                    // result is posted whether or not any row was updated.
                    val effected = userDao.updateAvatarUrl(uid, urlAvatar)

                    if (effected > 0) {
                        val user = liveData.value
                        if (user != null) {
                            user.avatarUrl = urlAvatar
                            // Each playlist's owner is pointed back at the updated user, so
                            // playlists show the new avatar.
                            for (playlist in user.playlists) {
                                playlist.owner = user
                            }
                        }
                        liveData.setOrPost(liveData.value)
                    }
                    request.postResultWithLogId(liveData.value)
                }

                override fun onFailure(id: RequestToken, error: ErrorCode) {
                    super.onFailure(id, error)
                    // Unlike the other failure paths, this one posts the current user together
                    // with the error.
                    request.postResult(liveData.value, error)
                }
            })

            request.idGenerator = requestToken
        }
        return request
    }

    /**
     * Returns cachedTracksLive at once; the executor then loads the user's tracks, attaches album
     * and artist data to each, and posts a fresh ArrayList copy.
     */
    fun getTracks(uid: String): MutableLiveData<ArrayList<Track>> {
        val liveData = LiveDataCache.cachedTracksLive
        ThreadPoolHolder.getExecutor().submit(Runnable {
            val tracks = trackDao.getTracksByUid(uid)
            for (track in tracks) {
                attachRelations(track)
            }
            liveData.setOrPost(ArrayList(tracks))
        })
        return liveData
    }

    /**
     * Returns albumsLive at once and later posts the user's albums, each with its artists appended
     * from artistDao.
     */
    fun getAlbums(uid: String): MutableLiveData<ArrayList<Album>> {
        val liveData = LiveDataCache.albumsLive
        ThreadPoolHolder.getExecutor().submit(Runnable {
            val albums = albumDao.getUserAlbums(uid)
            for (album in albums) {
                album.artists.addAll(artistDao.getAlbumArtists(album.albumId))
            }
            liveData.setOrPost(ArrayList(albums))
        })
        return liveData
    }

    /**
     * Each playlist's owner is looked up by ownerId on the executor; when no user row exists, the
     * DAO's null result becomes the owner.
     */
    fun getPlaylists(uid: String): MutableLiveData<ArrayList<PlaylistEntity>> {
        val liveData = LiveDataCache.playlistsLive
        ThreadPoolHolder.getExecutor().submit(Runnable {
            val playlists = playlistDao.getPlaylistsByUid(uid)
            for (playlist in playlists) {
                playlist.owner = userDao.getUserById(playlist.ownerId)
            }
            liveData.setOrPost(ArrayList(playlists))
        })
        return liveData
    }

    /**
     * Posts the artists found for this owner into artistsLive without attaching any further
     * relations.
     */
    fun getArtists(uid: String): MutableLiveData<ArrayList<ArtistEntity>> {
        val liveData = LiveDataCache.artistsLive
        ThreadPoolHolder.getExecutor().submit(Runnable {
            val artists = artistDao.findArtistsByOwner(uid)
            liveData.setOrPost(ArrayList(artists))
        })
        return liveData
    }

    /**
     * Unlike the get methods, this one queries on the calling thread. It reads the account id from
     * AccountManager, passes the limit to the DAO and writes to tracksLive, the same holder the
     * recently played methods fill.
     */
    fun loadTracks(limit: Int): MutableLiveData<ArrayList<Track>> {
        val uid = AccountManager.getUserId()
        val tracks = trackDao.getRecentTracksByUid(uid, limit)
        for (track in tracks) {
            attachRelations(track)
        }
        LiveDataCache.tracksLive.setOrPost(ArrayList(tracks))
        return LiveDataCache.tracksLive
    }
}
