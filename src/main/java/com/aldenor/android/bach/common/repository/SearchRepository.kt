/*
 * Runs the app's searches and keeps the search screen's local data. Each search method builds a
 * Request, subscribes to the matching SearchApi call with a success consumer and an error
 * consumer, and returns that Request. The success consumer converts the response items into the
 * app's entity classes and posts them. The error consumer posts the exception, and for paged
 * searches it attaches the requested cursor. Search history lives in an in-memory list mirrored to
 * the "search" KVStorage, and getSuggestions reads that list to put matching history ahead of
 * server suggestions, while hot words go through refreshHotWords into the same storage and back
 * out through loadHotWords.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.ArtistInfo
import com.aldenor.android.bach.common.info.FeedChannel
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.info.SugInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.info.UserInfo
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.search.model.AllResult
import com.aldenor.android.bach.search.model.TrackResult
import com.aldenor.android.bach.search.net.AlbumSearchResponse
import com.aldenor.android.bach.search.net.ArtistSearchResponse
import com.aldenor.android.bach.search.net.PlaylistSearchResponse
import com.aldenor.android.bach.search.net.SearchAllResponse
import com.aldenor.android.bach.search.net.SearchApi
import com.aldenor.android.bach.search.net.SearchHotResponse
import com.aldenor.android.bach.search.net.SugResponse
import com.aldenor.android.bach.search.net.TrackSearchResponse
import com.aldenor.android.bach.search.net.UserSearchResponse
import com.aldenor.android.common.CommonUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.ListResource
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.storage.KVStorage
import com.aldenor.android.common.storage.StorageFactory
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable

class SearchRepository : CommonDataManager() {
    /**
     * Holds two lists under the keys "search_history_items" and "search_hot_words".
     * clearSearchHistory removes only the history key.
     */
    private val cache: KVStorage = StorageFactory.create("search", 0)
    /**
     * In-memory copy of the history, newest first. It starts empty and only loadSearchHistory
     * fills it from storage. Call that before addSearchHistory, because every add persists this
     * whole list and would otherwise replace the stored history with just the entries added since
     * construction.
     */
    private val searchHistory = ArrayList<String>()
    private val searchApi = RetrofitFactory.createService(SearchApi::class.java)

    companion object {
        private val historyBuffer = arrayListOf<String>()
    }

    fun addSearchHistory(query: String) {
        // The blank check uses the trimmed text, but the query is stored as given. So "rock" and "
        // rock" are kept as two separate entries.
        if (query.trim().isNotEmpty()) {
            // Removing an existing equal entry first moves a repeated query to the front instead
            // of duplicating it. The size check below then sees the shrunk list.
            searchHistory.remove(query)
            // Example: with 10 entries and a new query, index 9 (the oldest) is dropped and the
            // query goes to index 0, leaving 10. With 10 entries and a query already present, the
            // remove above leaves 9, nothing is dropped, and the insert restores 10.
            if (searchHistory.size >= 10) {
                searchHistory.removeAt(searchHistory.size - 1)
            }
            searchHistory.add(0, query)
            // Each accepted add rewrites the whole stored list, not just the new entry.
            cache.putList("search_history_items", searchHistory)
        }
    }

    fun loadSearchHistory(): List<String> {
        // SearchHistoryToken supplies the element type for reading the stored list. The memory
        // copy is then replaced, not merged, so it matches storage exactly after this call.
        val items = cache.getList<String>("search_history_items", SearchHistoryToken())
        searchHistory.clear()
        searchHistory.addAll(items)
        return items
    }

    fun clearSearchHistory() {
        searchHistory.clear()
        // Clears the memory copy and removes the stored key, so both sides end up without entries.
        cache.remove("search_history_items")
    }

    /**
     * Starts one page of track search. cursor and searchId go to the API unchanged, and cursor is
     * also handed to the error consumer so a failed page reports the cursor it asked for. The
     * Disposable from subscribe is not kept, so the call cannot be cancelled through this
     * repository.
     */
    fun searchTracks(
            query: String,
            cursor: String,
            searchId: String
    ): Request<TrackResult> {
        val trackResultObserver = Request<TrackResult>()
        searchApi.getSearchTracks(query, cursor, searchId)
                .subscribe(TrackSearchSuccessConsumer(trackResultObserver),
                        TrackSearchErrorConsumer(cursor, trackResultObserver)
                )

        return trackResultObserver
    }

    /**
     * Paged album search. A fresh ListResource is shared by both consumers, and whichever one runs
     * fills it and posts it to the returned Request.
     */
    fun searchAlbums(
            query: String,
            cursor: String,
            searchId: String
    ): Request<ListResource<Album>> {
        val observer = Request<ListResource<Album>>()
        val resource = ListResource<Album>()

        searchApi.getSearchAlbums(query, cursor, searchId)
                .subscribe(AlbumSearchSuccessConsumer(resource, observer),
                        AlbumSearchErrorConsumer(resource, cursor, observer)
                )
        return observer
    }

    /**
     * Paged artist search with the same resource-sharing pattern as searchAlbums.
     */
    fun searchArtists(
            query: String,
            cursor: String,
            searchId: String
    ): Request<ListResource<ArtistEntity>> {
        val observer = Request<ListResource<ArtistEntity>>()
        val resource = ListResource<ArtistEntity>()

        searchApi.getSearchArtists(query, cursor, searchId)
                .subscribe(ArtistSearchSuccessConsumer(resource, observer),
                        ArtistSearchErrorConsumer(resource, cursor, observer)
                )

        return observer
    }

    /**
     * Paged playlist search. Note that the success consumer takes the Request first and the
     * resource second, the reverse of the other paged searches.
     */
    fun searchPlaylists(
            query: String,
            cursor: String,
            searchId: String
    ): Request<ListResource<PlaylistEntity>> {
        val playlistObserver = Request<ListResource<PlaylistEntity>>()
        val playlistResource = ListResource<PlaylistEntity>()

        searchApi.getSearchPlaylists(query, cursor, searchId)
                .subscribe(PlaylistSearchSuccessConsumer(playlistObserver, playlistResource),
                        PlaylistSearchErrorConsumer(playlistResource, cursor, playlistObserver))

        return playlistObserver
    }

    /**
     * Paged user search. getSearchUser returns one page, which the consumers turn into a
     * ListResource of User entities.
     */
    fun searchUsers(
            query: String,
            cursor: String,
            searchId: String
    ): Request<ListResource<User>> {
        val observer = Request<ListResource<User>>()
        val resource = ListResource<User>()

        searchApi.getSearchUser(query, cursor, searchId)
                .subscribe(UserSearchSuccessConsumer(resource, observer),
                        UserSearchErrorConsumer(resource, cursor, observer)
                )
        return observer
    }

    /**
     * The history is copied into a new ArrayList before streaming, so adds or clears during the
     * request do not change what is filtered. Matching entries become "history" SugInfo items, and
     * they are reduced into one list that keeps the first two in history order. Example: history
     * ["rock live", "jazz", "rock", "rock pop"] and query "rock" give "rock live" and "rock",
     * followed by the server list.
     */
    fun getSuggestions(query: String): Request<ListResource<SugInfo>> {
        val observable = searchApi.getSuggestion(query)

        val observer = Request<ListResource<SugInfo>>()
        val resource = ListResource<SugInfo>()

        // Up to two matching history entries come before the server suggestions.
        val trackHistory = Observable.fromIterable(ArrayList(searchHistory))
                .filter(SearchRepository.SuggestionFilter(query))
                .map(SearchRepository.HistoryToSugMapper)
                .reduce(arrayListOf<SugInfo>(), SearchRepository.SuggestionAccumulator)
                .toObservable()
        // Server suggestions are delivered on the io scheduler before being zipped with the
        // history list.
        val trackSug = observable.observeOn(io.reactivex.schedulers.Schedulers.io())
        // zip pairs the single reduced history list with the first server response. So the merged
        // list is posted only after the server answers. If the server call fails,
        // SuggestionErrorConsumer drops the error and the Request receives nothing.
        Observable.zip(trackHistory, trackSug, SearchRepository.SuggestionMerger)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(SearchRepository.SuggestionSuccessConsumer(resource, observer), SearchRepository.SuggestionErrorConsumer)

        return observer
    }

    /**
     * Unpaged search across all categories. The returned Request receives one AllResult, or on
     * failure an exception with no partial result.
     */
    fun searchAll(
            query: String,
            searchId: String
    ): Request<AllResult> {
        val observer = Request<AllResult>()

        searchApi.getSearchAll(query, searchId)
                .subscribe(SearchAllSuccessConsumer(observer),
                        SearchAllErrorConsumer(observer)
                )
        return observer
    }

    /**
     * Turns one page of user results into User entities and posts them with the response's logId,
     * which is also stored on the resource.
     */
    private open class UserSearchSuccessConsumer(
            val resource: ListResource<User>,
            val observer: Request<ListResource<User>>
    ): io.reactivex.functions.Consumer<UserSearchResponse> {
        override fun accept(result: UserSearchResponse?) {
            onUserResult(result!!)
        }

        private fun onUserResult(result: UserSearchResponse) {
            val logId = result.statusInfo.logId
            resource.logId = logId
            // Each response item is copied into a new User through updateFrom. The resulting list
            // replaces resource.data rather than appending, so a posted page holds only its own
            // items.
            val newItems = result.users.map { it ->
                val user = User()
                user.updateFrom(it)
                user
            }.toCollection(ArrayList())

            resource.data = newItems
            resource.cursor = result.cursor
            // loaded is set from the response's hasMore value. The error path sets it to true.
            resource.loaded = result.hasMore
            resource.errorCode = ErrorCode.success()

            observer.postResultWithLogId(resource, logId)
        }
    }

    private open class UserSearchErrorConsumer(
            val resource: ListResource<User>,
            val cursor: String,
            val observer: Request<ListResource<User>>
    ) : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            onUserError(t)
        }

        /**
         * A failed page reaches the observer as an exception with the resource attached: the
         * cursor stays the one requested, loaded is set true and items are never assigned.
         */
        private fun onUserError(t: Throwable?) {
            resource.cursor = cursor
            resource.loaded = true
            resource.errorCode = ErrorCode.success()

            observer.postException(resource, t!!)
        }
    }

    /**
     * Turns one page of album results into Album entities. Each item's shareUrl is passed to
     * updateFrom as a separate argument alongside the item.
     */
    private open class AlbumSearchSuccessConsumer(
            val resource: ListResource<Album>,
            val observer: Request<ListResource<Album>>
    ) : io.reactivex.functions.Consumer<AlbumSearchResponse> {
        override fun accept(result: AlbumSearchResponse?) {
            onAlbumResult(result!!)
        }

        private fun onAlbumResult(result: AlbumSearchResponse) {
            val logId = result.statusInfo.logId
            resource.logId = logId
            // Builds a new Album per response item in server order and replaces resource.data with
            // the result.
            val newItems = result.albums.map { it ->
                val album = Album()
                album.updateFrom(it, it.shareUrl)
                album
            }.toCollection(ArrayList())

            resource.data = newItems
            resource.cursor = result.cursor
            resource.loaded = result.hasMore
            resource.errorCode = ErrorCode.success()

            observer.postResultWithLogId(resource, logId)
        }
    }

    private open class AlbumSearchErrorConsumer(
            val resource: ListResource<Album>,
            val cursor: String,
            val observer: Request<ListResource<Album>>
    ) : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            onAlbumError(t)
        }

        /**
         * Same failure handling as the user search: requested cursor kept, loaded set true,
         * posted as an exception.
         */
        private fun onAlbumError(t: Throwable?) {
            resource.cursor = cursor
            resource.loaded = true
            resource.errorCode = ErrorCode.success()

            observer.postException(resource, t!!)
        }
    }

    /**
     * Turns one page of artist results into ArtistEntity objects through updateFromInfo and posts
     * them with the logId.
     */
    private open class ArtistSearchSuccessConsumer(
            val resource: ListResource<ArtistEntity>,
            val observer: Request<ListResource<ArtistEntity>>
    ): io.reactivex.functions.Consumer<ArtistSearchResponse> {

        override fun accept(result: ArtistSearchResponse?) {
            onArtistResult(result!!)
        }

        private fun onArtistResult(result: ArtistSearchResponse) {
            val logId = result.statusInfo.logId
            resource.logId = logId

            // Builds a new ArtistEntity per response item in server order and replaces
            // resource.data with the result.
            val newItems = result.artists.map { it ->
                val artist = ArtistEntity()
                artist.updateFromInfo(it)
                artist
            }.toCollection(ArrayList())

            resource.data = newItems
            resource.cursor = result.cursor
            resource.loaded = result.hasMore
            resource.errorCode = ErrorCode.success()

            observer.postResultWithLogId(resource, logId)
        }

    }

    private open class ArtistSearchErrorConsumer(
            val resource: ListResource<ArtistEntity>,
            val cursor: String,
            val observer: Request<ListResource<ArtistEntity>>
    ) : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            onArtistError(t)
        }

        /**
         * Same failure handling as the user search: requested cursor kept, loaded set true,
         * posted as an exception.
         */
        private fun onArtistError(t: Throwable?) {
            resource.cursor = cursor
            resource.loaded = true
            resource.errorCode = ErrorCode.success()

            observer.postException(resource, t!!)
        }
    }

    /**
     * Returns whatever the last successful refreshHotWords stored, without contacting the server.
     */
    fun loadHotWords(): List<String> {
        return cache.getList("search_hot_words", HotWordsToken())
    }

    /**
     * Fetches hot words and maps them to their keyword strings. The stored list is then replaced
     * on the io scheduler. Failures are dropped by IgnoreErrorConsumer, so previously stored words
     * remain. The caller owns the returned Disposable and can dispose it before the write happens.
     */
    fun refreshHotWords(): io.reactivex.disposables.Disposable {
        return searchApi.getHotWords()
                .map(HotWordsMapper)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.functions.Consumer<ArrayList<String>> {
                    cache.putList("search_hot_words", it)
                }, IgnoreErrorConsumer)
    }

    /**
     * Builds one AllResult from a combined response: parsed top results first, then the converted
     * category sections and their hasMore flags. Everything is posted with the response's logId.
     */
    private class SearchAllSuccessConsumer(
            val observer: Request<AllResult>
    ) : io.reactivex.functions.Consumer<SearchAllResponse> {
        override fun accept(t: SearchAllResponse?) {
            onSearchAllSuccess(t!!)
        }

        private fun onSearchAllSuccess(result: SearchAllResponse) {
            val allResult = AllResult()
            // Each top result carries a type string and a JSON payload, and the type picks the
            // class the payload is parsed into; "genre" maps to FeedChannel. Unknown types and
            // payloads that parse to null are skipped, and the rest keep the server's order.
            // Example: types "track", "podcast", "artist" give two items, the track and then the
            // artist.
            result.topResults.forEach {
                val itemClass = when (it.type) {
                    "artist" -> ArtistInfo::class.java
                    "genre" -> FeedChannel::class.java
                    "user" -> UserInfo::class.java
                    "album" -> AlbumInfo::class.java
                    "playlist" -> PlaylistInfo::class.java
                    "track" -> TrackInfo::class.java
                    else -> null
                }
                if (itemClass != null) {
                    val item = CommonUtil.fromJson(it.payload, itemClass)
                    if (item != null) {
                        allResult.topItems.add(item)
                    }
                }
            }
            // The category sections use the same conversion calls as the paged searches, so an
            // entity built here is filled the same way as one from the matching paged search.
            if (result.albums.albums.isNotEmpty()) {
                result.albums.albums.forEach {
                    val album = Album()
                    album.updateFrom(it, it.shareUrl)
                    allResult.albums.add(album)
                }
            }
            if (result.artists.artists.isNotEmpty()) {
                result.artists.artists.forEach {
                    val artist = ArtistEntity()
                    artist.updateFromInfo(it)
                    allResult.artists.add(artist)
                }
            }
            if (result.tracks.tracks.isNotEmpty()) {
                result.tracks.tracks.forEach {
                    val track = Track()
                    track.updateFrom(it)
                    allResult.tracks.add(track)
                }
            }
            if (result.playlists.playlists.isNotEmpty()) {
                result.playlists.playlists.forEach {
                    val playlist = PlaylistEntity()
                    playlist.bindPlaylistInfo(it, it.shareUrl)
                    allResult.playlists.add(playlist)
                }
            }
            if (result.users.users.isNotEmpty()) {
                result.users.users.forEach {
                    val user = User()
                    user.updateFrom(it)
                    allResult.users.add(user)
                }
            }

            // The hasMore flags are copied per section. They are set even when that section came
            // back empty.
            allResult.hasMoreAlbums = result.albums.hasMore
            allResult.hasMoreUsers = result.users.hasMore
            allResult.hasMoreArtists = result.artists.hasMore
            allResult.hasMorePlaylists = result.playlists.hasMore
            allResult.hasMoreTracks = result.tracks.hasMore
            observer.postResultWithLogId(allResult, result.statusInfo.logId)
        }
    }

    private class SearchAllErrorConsumer(
            val observer: Request<AllResult>
    ) : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            onSearchAllError(t!!)
        }

        /**
         * No AllResult exists on failure, so null goes out together with the exception.
         */
        private fun onSearchAllError(t: Throwable) {
            observer.postException(null, t)
        }
    }

    /**
     * Turns one page of playlist results into PlaylistEntity objects through bindPlaylistInfo,
     * passing each item's shareUrl alongside it.
     */
    private open class PlaylistSearchSuccessConsumer(
            val playlistObserver: Request<ListResource<PlaylistEntity>>,
            val playlistResource: ListResource<PlaylistEntity>
    ): io.reactivex.functions.Consumer<PlaylistSearchResponse> {
        override fun accept(t: PlaylistSearchResponse?) {
            onPlaylistResult(t!!)
        }

        private fun onPlaylistResult(result: PlaylistSearchResponse) {
            val logId = result.statusInfo.logId
            // Unlike the other paged searches, the logId is set on the Request here rather than on
            // the resource.
            playlistObserver.logId = logId

            val playlistList = result.playlists.map { it: PlaylistInfo ->
                val playlist = PlaylistEntity()
                playlist.bindPlaylistInfo(it, it.shareUrl)
                playlist
            }.toCollection(ArrayList())

            playlistResource.data = playlistList
            playlistResource.cursor = result.cursor
            playlistResource.loaded = result.hasMore
            playlistResource.errorCode = ErrorCode.success()

            playlistObserver.postResultWithLogId(playlistResource, logId)
        }

    }

    private open class PlaylistSearchErrorConsumer(
            val playlistResource: ListResource<PlaylistEntity>,
            val cursor: String,
            val playlistObserver: Request<ListResource<PlaylistEntity>>
    ) : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            onPlaylistError(t)
        }

        /**
         * Same failure handling as the user search: requested cursor kept, loaded set true,
         * posted as an exception.
         */
        private fun onPlaylistError(t: Throwable?) {
            playlistResource.cursor = cursor
            playlistResource.loaded = true
            playlistResource.errorCode = ErrorCode.success()

            playlistObserver.postException(playlistResource, t!!)
        }
    }

    /**
     * Converts one page of track results, together with any best-match artists, into a TrackResult
     * carrying hasMore and the next cursor.
     */
    private open class TrackSearchSuccessConsumer(
            val trackResultObserver: Request<TrackResult>
    ): io.reactivex.functions.Consumer<TrackSearchResponse> {

        override fun accept(t: TrackSearchResponse?) {
            onResult(t!!)
        }

        private fun onResult(result: TrackSearchResponse) {
            // The track list is always created, so a page without tracks posts an empty list, not
            // null.
            val trackList = arrayListOf<Track>()
            val artistList = arrayListOf<ArtistEntity>()
            val logId = result.statusInfo.logId

            result.tracks.forEach {
                val track = Track()
                track.updateFrom(it)
                trackList.add(track)
            }

            // When there are no best-match artists, TrackResult gets null instead of an empty
            // list.
            if (result.bestMatchArtists.isNotEmpty()) {
                result.bestMatchArtists.forEach {
                    val artist = ArtistEntity()
                    artist.updateFromInfo(it)
                    artistList.add(artist)
                }
            }

            trackResultObserver.postResultWithLogId(TrackResult(
                            trackList,
                            if (artistList.isEmpty()) null else artistList,
                            result.hasMore,
                            result.cursor),
                    logId
            )
        }
    }

    private open class TrackSearchErrorConsumer(
            val cursor: String,
            val trackResultObserver: Request<TrackResult>
    ): io.reactivex.functions.Consumer<Throwable> {

        override fun accept(t: Throwable?) {
            onError(t!!)
        }

        private fun onError(t: Throwable) {
            // On failure the TrackResult has no tracks or artists, hasMore set to true, and the
            // cursor that was requested rather than a new one.
            trackResultObserver.postException(TrackResult(
                            null,
                            null,
                            true,
                            cursor),
                t)
        }
    }

    /**
     * Swallows errors from refreshHotWords, so a failed fetch leaves the stored hot words as they
     * were.
     */
    private object IgnoreErrorConsumer : io.reactivex.functions.Consumer<Throwable> {

        override fun accept(t: Throwable?) {
            ignore(t)
        }

        private fun ignore(t: Throwable?) {

        }
    }

    /**
     * Keeps each hot search's keyword in server order. Duplicates and empty keywords are kept as
     * given.
     */
    private object HotWordsMapper : io.reactivex.functions.Function<SearchHotResponse, ArrayList<String>> {

        override fun apply(t: SearchHotResponse): ArrayList<String> {
            return toKeywords(t)
        }

        private fun toKeywords(result: SearchHotResponse): ArrayList<String> {
            val hotWords = arrayListOf<String>()
            for (search in result.hotSearches) {
                hotWords.add(search.keyword)
            }
            return hotWords
        }
    }

    /**
     * Mutates and returns the seed list. Once it holds two items, later matches are ignored,
     * although the stream still runs through the whole history. The seed is created anew in each
     * getSuggestions call, so the count never carries over between queries.
     */
    private object SuggestionAccumulator : io.reactivex.functions.BiFunction<ArrayList<SugInfo>, SugInfo, ArrayList<SugInfo>> {

        override fun apply(t1: ArrayList<SugInfo>, t2: SugInfo): ArrayList<SugInfo> {
            return appendSuggestion(t1, t2)
        }

        private fun appendSuggestion(acc: ArrayList<SugInfo>, item: SugInfo): ArrayList<SugInfo> {
            if (acc.size < 2) {
                acc.add(item)
            }
            return acc
        }
    }

    /**
     * Wraps a history string as a SugInfo of type "history", so it can be told apart from server
     * suggestions in the merged list.
     */
    private object HistoryToSugMapper : io.reactivex.functions.Function<String, SugInfo> {
        override fun apply(t: String): SugInfo {
            return toSugInfo(t)
        }

        private fun toSugInfo(history: String): SugInfo {
            return SugInfo().apply {
                suggestion = history
                type = "history"
                sugId = ""
            }
        }

    }

    /**
     * Plain case-sensitive substring match. "Rock" does not match the query "rock", and an empty
     * query matches every entry.
     */
    private open class SuggestionFilter(private val query: String) : io.reactivex.functions.Predicate<String> {
        override fun test(t: String): Boolean {
            return matches(t)
        }

        private fun matches(text: String): Boolean {
            return text.contains(query)
        }
    }

    /**
     * Puts the merged list into resource.data and posts it without a logId. The resource's cursor
     * and loaded fields are not touched.
     */
    private class SuggestionSuccessConsumer(
            val resource: ListResource<SugInfo>,
            val observer: Request<ListResource<SugInfo>>
    ) : io.reactivex.functions.Consumer<ArrayList<SugInfo>> {
        override fun accept(t: ArrayList<SugInfo>?) {
            onSuggestions(t!!)
        }

        private fun onSuggestions(result: ArrayList<SugInfo>) {
            resource.data = result

            observer.postResultWithLogId(resource)
        }
    }

    /**
     * Drops suggestion failures, so after an error the Request gets neither a result nor an
     * exception.
     */
    private object SuggestionErrorConsumer : io.reactivex.functions.Consumer<Throwable> {

        override fun accept(t: Throwable?) {
            ignore(t)
        }

        private fun ignore(t: Throwable?) {

        }
    }

    /**
     * Appends the server's sugs to the history list in place, so history items stay first.
     * Duplicates between the two are not removed. Example: history ["rock"] plus server ["rock",
     * "rock band"] gives three items.
     */
    private object SuggestionMerger : io.reactivex.functions.BiFunction<ArrayList<SugInfo>, SugResponse, ArrayList<SugInfo>> {

        override fun apply(t1: ArrayList<SugInfo>, t2: SugResponse): ArrayList<SugInfo> {
            return mergeSuggestions(t1, t2)
        }

        private fun mergeSuggestions(
                items: ArrayList<SugInfo>,
                res: SugResponse
        ): ArrayList<SugInfo> {
            items.addAll(res.sugs)
            return items
        }
    }

    /**
     * Gson type token that carries the ArrayList<String> element type into cache.getList, which a
     * plain class literal cannot express.
     */
    private class HotWordsToken: TypeToken<ArrayList<String>>()

    /**
     * Same ArrayList<String> token as HotWordsToken, used for reading the stored search history.
     */
    private class SearchHistoryToken: TypeToken<ArrayList<String>>()
}
