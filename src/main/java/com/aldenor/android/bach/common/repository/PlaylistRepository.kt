/*
 * Wraps the playlist endpoints and keeps two copies of the results in step: the stored playlist
 * rows, and the live data of one playlist and of the user. Most calls build a Request and enqueue
 * the call with a ResultCallback. On success they change the store, post the live data and then
 * post the result with the server's log id; on failure they post a null result with the error
 * code. Edits go through editStoredPlaylist, which writes the changed entity back to the store and
 * live data, and updateUserPlaylist then copies it into the user's list. The collect calls return
 * Observables whose doOnNext consumers adjust the user's counts, so nothing happens until the
 * caller subscribes.
 */
package com.aldenor.android.bach.common.repository

import android.arch.lifecycle.MutableLiveData
import com.aldenor.android.bach.collection.playlist.net.CollectPlaylistResponse
import com.aldenor.android.bach.collection.playlist.net.CreatePlaylistResponse
import com.aldenor.android.bach.collection.playlist.net.DeletePlaylistResponse
import com.aldenor.android.bach.collection.playlist.net.PlaylistApi
import com.aldenor.android.bach.collection.playlist.net.PlaylistAppendResponse
import com.aldenor.android.bach.collection.playlist.net.PlaylistDetailResponse
import com.aldenor.android.bach.collection.playlist.net.PlaylistListResponse
import com.aldenor.android.bach.collection.playlist.net.UnCollectPlaylistResponse
import com.aldenor.android.bach.collection.playlist.net.UpdatePlaylistResponse
import com.aldenor.android.bach.collection.playlist.net.UploadCoverResponse
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.common.services.ThreadPoolHolder
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.arch.ValueResource
import com.aldenor.android.common.extensions.update
import com.aldenor.android.common.net.BaseResponse
import com.aldenor.android.common.net.ResultCallback
import com.bytedance.common.utility.Logger
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * Playlists: their detail pages, the user's own list, editing, and collecting. Results are saved
 * through CommonDataManager and pushed to the playlist's live data.
 */
class PlaylistRepository : CommonDataManager() {

    /**
     * The same live data that fetchPlaylistDetail and every edit post to.
     */
    fun getPlaylistLiveData(id: String): MutableLiveData<PlaylistEntity> = loadPlaylistLiveData(id)

    /**
     * One page of a playlist's tracks. An empty or "0" cursor starts again from the first page, so
     * the live data's tracks are replaced instead of appended to.
     */
    fun fetchPlaylistDetail(id: String, cursor: String, refresh: Boolean): Request<ValueResource<PlaylistEntity?>> {
        val request = Request<ValueResource<PlaylistEntity?>>()
        // Taken before the call, so that a later page can be joined to the tracks already held.
        val liveData = loadPlaylistLiveData(id)
        playlistApi.getPlaylistDetail(id, cursor)
            .subscribe({ data: PlaylistDetailResponse ->
                val playlist = PlaylistEntity()
                // The entity is built fresh from this response, so at first it holds only this
                // page's tracks.
                playlist.bindPlaylistInfo(data.playlist, data.shareUrl)
                // The returned tracks are added in the order the response lists them.
                data.tracks.forEach { playlist.tracks.add(saveTrackInfo(it)) }
                // Saved before the earlier pages are put in front below, so this save sees only
                // this page's tracks.
                savePlaylists(listOf(playlist))
                // Cursor "", "0" or refresh true means the first page: the earlier tracks are
                // dropped. For example cursor "40" with refresh false is a later page, and the
                // tracks are appended.
                val firstPage = refresh || cursor.isEmpty() || cursor == "0"
                if (!firstPage) {
                    // Earlier tracks go in front: 20 held plus 20 new gives the 20 old ones
                    // followed by the 20 new. If the live data has no value yet, only this page
                    // remains.
                    liveData.value?.tracks?.let { playlist.tracks.addAll(0, it) }
                }
                // postValue works from any thread, whatever thread the subscriber runs on.
                liveData.postValue(playlist)
                val res = ValueResource<PlaylistEntity?>(playlist)
                // loaded takes the server's hasMore, and maxCursor is the cursor to pass for the
                // next page.
                res.loaded = data.hasMore
                res.cursor = data.maxCursor
                request.postResultWithLogId(res, data.statusInfo.logId)
            }, { error: Throwable ->
                request.postException(ValueResource(liveData.value), error)
            })
        return request
    }

    fun getPlaylistPage(id: String, cursor: String, forceReload: Boolean): Request<ValueResource<PlaylistEntity?>> {
        // With forceReload the cursor becomes "0" and refresh is true, so the first page replaces
        // the tracks. Otherwise the given cursor alone decides.
        return fetchPlaylistDetail(id, if (forceReload) "0" else cursor, forceReload)
    }

    /**
     * The signed-in user's own playlists; they replace the ones stored for that owner.
     */
    fun getAllPlaylists(uid: String): Request<List<PlaylistEntity>> {
        val request = Request<List<PlaylistEntity>>()
        request.idGenerator = enqueue(playlistApi.getAllPlaylist(), object : ResultCallback<PlaylistListResponse> {
            override fun onSuccess(id: RequestToken, payload: PlaylistListResponse) {
                val playlists = payload.playlists.map { info ->
                    PlaylistEntity().apply { bindPlaylistInfo(info, info.shareUrl) }
                }
                // Deleting the owner's rows first makes playlists that the server no longer lists
                // leave the store, rather than linger beside the new ones.
                playlistDao.deletePlaylistsByOwnerId(uid)
                savePlaylists(playlists)
                // The user's list is cleared and refilled, so it takes the server's order and
                // membership.
                loadUserLiveData(uid).update { user ->
                    user.playlists.clear()
                    user.playlists.addAll(playlists)
                }
                request.postResultWithLogId(playlists, payload.statusInfo.logId)
            }

            override fun onFailure(id: RequestToken, error: ErrorCode) {
                // Store and live data are left as they were; the caller gets null and the code.
                request.postResult(null, error)
            }
        })
        return request
    }

    /**
     * Deletes the user's own playlists; the result is the ids the server deleted, which leave the store too.
     */
    fun deletePlaylists(uid: String, ids: List<String>): Request<List<String>> {
        val request = Request<List<String>>()
        request.idGenerator = enqueue(playlistApi.deletePlaylist(joinIds(ids)), object : ResultCallback<DeletePlaylistResponse> {
            override fun onSuccess(token: RequestToken, payload: DeletePlaylistResponse) {
                // Only the ids that the server reports as deleted are removed, so any id it kept
                // stays in the store and in the user's list.
                playlistDao.deletePlaylists(payload.deletedPlaylists)
                loadUserLiveData(uid).update { user ->
                    user.playlists.removeAll { payload.deletedPlaylists.contains(it.id) }
                }
                request.postResultWithLogId(payload.deletedPlaylists, payload.statusInfo.logId)
            }

            override fun onFailure(token: RequestToken, error: ErrorCode) {
                request.postResult(null, error)
            }
        })
        return request
    }

    /**
     * Name, description and visibility change locally only after the server accepts them.
     * updateUserPlaylist then copies only the title of these into the user's list.
     */
    fun updatePlaylist(id: String, name: String, desc: String, isPublic: Boolean): Request<PlaylistEntity> {
        val request = Request<PlaylistEntity>()
        request.idGenerator = enqueue(playlistApi.updatePlaylist(id, name, desc, isPublic), object : ResultCallback<UpdatePlaylistResponse> {
            override fun onSuccess(token: RequestToken, payload: UpdatePlaylistResponse) {
                val playlist = editStoredPlaylist(id) {
                    title = name
                    description = desc
                    this.isPublic = isPublic
                }
                updateUserPlaylist(playlist)
                request.postResultWithLogId(playlist, payload.statusInfo.logId)
            }

            override fun onFailure(token: RequestToken, error: ErrorCode) {
                request.postResult(null, error)
            }
        })
        return request
    }

    /**
     * picture is the picked file's path; the server takes the image as base64 text.
     */
    fun uploadPlaylistCover2(id: String, picture: String): Request<PlaylistEntity> {
        val request = Request<PlaylistEntity>()
        // The file is read and encoded on the calling thread, before the request is queued.
        val base64 = com.aldenor.android.common.CommonUtil.fileToBase64(java.io.File(picture))
        request.idGenerator = enqueue(playlistApi.uploadPlaylistCover(id, base64), object : ResultCallback<UploadCoverResponse> {
            override fun onSuccess(token: RequestToken, payload: UploadCoverResponse) {
                // Only the cover URL that the server returns changes.
                val playlist = editStoredPlaylist(id) { urlCover = payload.urlCover }
                updateUserPlaylist(playlist)
                request.postResultWithLogId(playlist, payload.statusInfo.logId)
            }

            override fun onFailure(token: RequestToken, error: ErrorCode) {
                request.postResult(null, error)
            }
        })
        return request
    }

    /**
     * Adds the tracks at the front of the playlist, as the server does, once it accepted them.
     */
    fun addTracksToPlaylist(id: String, tracks: List<Track>): Request<PlaylistEntity> {
        val request = Request<PlaylistEntity>()
        val call = playlistApi.addTrackToPlaylist(joinIds(tracks.map { it.getTrackId() }), id)
        request.idGenerator = enqueue(call, object : ResultCallback<PlaylistAppendResponse> {
            override fun onSuccess(token: RequestToken, payload: PlaylistAppendResponse) {
                // Only tracks the server lists as appended are merged and counted: of 3 sent with
                // 2 accepted, trackCount rises by 2.
                val added = tracks.filter { payload.appendedTracks.contains(it.getTrackId()) }
                val playlist = editStoredPlaylist(id) {
                    mergeTracks(this.tracks, added)
                    trackCount += added.size
                }
                updateUserPlaylist(playlist)
                request.postResultWithLogId(playlist, payload.statusInfo.logId)
            }

            override fun onFailure(token: RequestToken, error: ErrorCode) {
                request.postResult(null, error)
            }
        })
        return request
    }

    /**
     * A new playlist of the signed-in user, public unless isPrivate. A repeated requestId gets the
     * playlist the server made for it the first time.
     */
    fun createPlaylist(title: String, isPrivate: Boolean, requestId: String): Request<PlaylistEntity> {
        val request = Request<PlaylistEntity>()
        // The API takes a public flag, hence the negation.
        request.idGenerator = enqueue(playlistApi.createPlaylist(title, !isPrivate, requestId), object : ResultCallback<CreatePlaylistResponse> {
            override fun onSuccess(token: RequestToken, payload: CreatePlaylistResponse) {
                val info = payload.playlist
                // A success without a playlist is reported as a data error, and nothing is stored.
                if (info == null) {
                    request.postResult(null, ErrorCode.getDataError())
                    return
                }
                val playlist = PlaylistEntity().apply { bindPlaylistInfo(info, info.shareUrl) }
                savePlaylists(listOf(playlist))
                // The new playlist goes first in the current user's list. If that live data is not
                // cached or holds no value, the list is left alone.
                LiveDataCache.getUserLiveData(AccountManager.getUserId())?.postUpdate { playlists.add(0, playlist) }
                request.postResultWithLogId(playlist, payload.statusInfo.logId)
            }

            override fun onFailure(token: RequestToken, error: ErrorCode) {
                request.postResult(null, error)
            }
        })
        return request
    }

    /**
     * Moves the track to index in the user's own playlist on the server.
     */
    fun sortTrack(id: String, track: Track, index: Int) {
        // Runs on the pool and returns at once. execute() blocks only that pool thread, errors are
        // just logged, and the local order is not touched here.
        ThreadPoolHolder.getExecutor().execute {
            try {
                // ?.execute() sends nothing if the API hands back null.
                playlistApi.sortPlaylistTrack(id, track.getTrackId(), index.toString())?.execute()
            } catch (e: Exception) {
                Logger.c("PlaylistRepository", "sortTrack failed", e)
            }
        }
    }

    /**
     * Takes the tracks out of the user's own playlist once the server deleted them.
     */
    fun deleteTracks(id: String, tracks: List<Track>): Request<PlaylistEntity> {
        val request = Request<PlaylistEntity>()
        val ids = tracks.map { it.getTrackId() }
        request.idGenerator = enqueue(playlistApi.deleteTracks(id, joinIds(ids)), object : ResultCallback<BaseResponse> {
            override fun onSuccess(token: RequestToken, payload: BaseResponse) {
                // Links are removed by the ids that were sent, since the response carries no list.
                playlistDao.deleteTrackLinks(ids, id)
                val playlist = editStoredPlaylist(id) {
                    this.tracks.removeAll { ids.contains(it.getTrackId()) }
                    // Counted from the ids sent: 10 tracks with 2 ids sent gives 8.
                    trackCount -= ids.size
                }
                updateUserPlaylist(playlist)
                request.postResultWithLogId(playlist, payload.statusInfo.logId)
            }

            override fun onFailure(token: RequestToken, error: ErrorCode) {
                request.postResult(null, error)
            }
        })
        return request
    }

    /**
     * The tracks kept on leaving the manage screen, in their new order, become the playlist's
     * order (/me/playlist/edit); tracks the list leaves out keep their place after them.
     */
    fun removeTracks(id: String, tracks: List<Track>) {
        val order = tracks.map { it.getTrackId() }
        // The local order changes before the server answers.
        editStoredPlaylist(id) {
            // The sort key is the position in order, and ids not in order get order.size. With
            // order [b, a], the list [a, c, b] becomes [b, a, c]; sortBy is stable, so tracks left
            // out keep their order among themselves.
            this.tracks.sortBy { track -> order.indexOf(track.getTrackId()).let { if (it < 0) order.size else it } }
        }
        // The answer is ignored and errors are only logged, so the local order stays whatever the
        // server does.
        playlistApi.editTracks(id, null, joinIds(order)).subscribe({ }, { Logger.c("PlaylistRepository", "editTracks failed", it) })
    }

    fun reportPlaylist(id: String, content: String) {
        // No callback is given, so the result goes nowhere. The 3 is passed to the API as it
        // stands.
        enqueue(playlistApi.report(id, content, 3), null)
    }

    fun collectPlaylist(id: String): Observable<Long> {
        // The consumer links and counts only once the caller subscribes and a response arrives.
        return playlistApi.collectPlayList(id).map(PlaylistIdMapper).doOnNext(PlaylistCollectConsumer)
    }

    fun unCollectPlaylist(id: String): Observable<List<Long>> {
        // The single id is formatted the way the endpoint takes a list of ids.
        return playlistApi.unCollectPlayList(formatSingleId(id)).map(PlaylistDeletedIdsMapper).doOnNext(PlaylistUncollectConsumer)
    }

    private fun editStoredPlaylist(id: String, edit: PlaylistEntity.() -> Unit): PlaylistEntity {
        val liveData = loadPlaylistLiveData(id)
        // Live data first, so the edit applies to what the screen shows; then the store. Otherwise
        // a new entity is made with only the id, and that one is stored too.
        val playlist = liveData.value ?: loadPlaylist(id) ?: PlaylistEntity().apply { this.id = id }
        playlist.edit()
        playlistDao.insertEntities(listOf(playlist))
        // Posted after the store write, so observers see what was saved.
        liveData.postValue(playlist)
        return playlist
    }

    /** The user's own playlists (My music, the track menu) take the playlist's new name, cover and count. */
    private fun updateUserPlaylist(playlist: PlaylistEntity) {
        LiveDataCache.getUserLiveData(AccountManager.getUserId())?.postUpdate {
            // Matched by id: every entry with that id changes, and none does if the playlist is
            // not in the user's list.
            playlists.filter { it.id == playlist.id }.forEach {
                it.title = playlist.title
                it.urlCover = playlist.urlCover
                it.trackCount = playlist.trackCount
            }
        }
    }

    private object PlaylistIdMapper : Function<CollectPlaylistResponse, Long> {
        /**
         * A missing id becomes 0L, and that value is what the consumer receives.
         */
        override fun apply(t: CollectPlaylistResponse): Long = t.collectedPlaylist ?: 0L
    }

    private object PlaylistDeletedIdsMapper : Function<UnCollectPlaylistResponse, List<Long>> {
        /**
         * A missing list becomes empty, so the consumer then unlinks nothing and lowers the count
         * by 0.
         */
        override fun apply(t: UnCollectPlaylistResponse): List<Long> = t.deletedPlaylists ?: emptyList()
    }

    /**
     * Links the playlist to the current user as collected and counts it.
     */
    private object PlaylistCollectConsumer : Consumer<Long> {
        /**
         * Runs in doOnNext, before the subscriber gets the id.
         */
        override fun accept(id: Long) {
            val uid = AccountManager.getUserId()
            playlistDao.linkPlaylists(listOf(id.toString()), uid)
            // The count changes only when the user's live data is cached and holds a value; it is
            // posted so any thread can call this.
            LiveDataCache.getUserLiveData(uid)?.let { live ->
                live.value?.let { it.countPlaylistCollection += 1; live.postValue(it) }
            }
        }
    }

    private object PlaylistUncollectConsumer : Consumer<List<Long>> {
        override fun accept(ids: List<Long>) {
            val uid = AccountManager.getUserId()
            // Unlinks every id the server returned, and the count falls by the same number: 3 ids
            // lower it by 3.
            playlistDao.unlinkPlaylists(ids.map { it.toString() }, uid)
            LiveDataCache.getUserLiveData(uid)?.let { live ->
                live.value?.let { it.countPlaylistCollection -= ids.size; live.postValue(it) }
            }
        }
    }

    companion object {
        /**
         * Created once and shared by every instance of the repository.
         */
        private val playlistApi: PlaylistApi = RetrofitFactory.createService(PlaylistApi::class.java)
    }
}
