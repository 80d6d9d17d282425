/*
 * Runs music searches for a search screen: keeps recent queries, hot words and suggestions, and
 * sends a query either to a combined "all" search or to one paged search per content group
 * (playlist, artist, album, track or user). Each search call records the query for its group,
 * builds one SearchResultEvent, and starts a repository request whose OrderedErrorHandler callback
 * merges the page into that group's LiveData, maps every returned id to the request's logId and
 * logs the event with a status. applySceneState must run before search, because it creates the
 * logger the callbacks use. resetSearch clears the per-group queries, lists and id map and starts
 * a new searchId for the next round.
 */
package com.aldenor.android.bach.search

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.datalogevents.search.SearchResultEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.bach.common.datalog.paramenum.search.SearchResultStatusEnum
import com.aldenor.android.bach.common.datalog.paramenum.search.SearchToListEnterMethodEnum
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.info.SugInfo
import com.aldenor.android.bach.common.repository.SearchRepository
import com.aldenor.android.bach.search.model.AllResult
import com.aldenor.android.bach.search.model.TrackResult
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.CommonUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.ListResource
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.arch.Resource
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.SceneState
import java.util.ArrayList

class SearchViewModel : ViewModel() {

    companion object {
        /**
         * Posted to statusLiveData each time search starts; statusLiveData is private, so no other
         * code here reads it.
         */
        private const val STATUS_SEARCHING = 1
    }

    /**
     * True only when the scene's page is the search detail page; search then adds "_all" to the
     * event's to_list label.
     */
    private var allGroupSearch = false

    private val searchRepository =
            SearchRepository()

    /**
     * Maps item ids from the per-group searches to the logId of the request that returned them;
     * getRequestId reads it when currentGroupType is not All, and resetSearch clears it.
     */
    private val idToRequestId = hashMapOf<String, String>()
    /**
     * Same mapping for items from searchAll; resetSearch does not clear it, so ids from older
     * all-searches stay until overwritten.
     */
    private val allIdToRequestId = hashMapOf<String, String>()
    /**
     * One query slot per GroupType, indexed by ordinal, so the array always has exactly as many
     * entries as the enum.
     */
    private val queryByGroup = Array(GroupType.values().size) { "" }
    /**
     * Created in applySceneState; calling search or any callback before that throws because the
     * lateinit is not set.
     */
    private lateinit var eventLog: DataLogger

    /**
     * Sent with every search request and event; set by setGroupQuery or renewed by resetSearch,
     * never by search itself.
     */
    var searchId = ""
        private set
        get() = field

    /**
     * Loads history and hot words into LiveData, binds the logger to the scene and picks the
     * all-group labelling mode.
     */
    fun applySceneState(sceneData: SceneState) {
        val spaceSize = 20
        val historyKeywords = searchRepository.loadSearchHistory()
        searchKeywordsLiveData.value = historyKeywords
        eventLog = SceneDataLogFactory.create(sceneData)

        val hotwords = searchRepository.loadHotWords()
        // Caps the hot words shown at spaceSize; with 35 hot words count is 20 and the first 20
        // are posted, with 7 all 7 are posted.
        val count = if (hotwords.size > spaceSize) spaceSize else hotwords.size
        // With no hot words nothing is posted, so historyKeywordsLiveData keeps its previous
        // value.
        if (count > 0) {
            historyKeywordsLiveData.value = hotwords.subList(0, count)
        }

        // Only asks the repository to refresh; the fresh list is not read back here, so it shows
        // on the next applySceneState.
        searchRepository.refreshHotWords()

        allGroupSearch = sceneData.page == PageRegistry.searchDetailPage
    }

    val searchKeywordsLiveData: MutableLiveData<List<String>> = MutableLiveData()
    val userLiveData: MutableLiveData<ListResource<User>> = MutableLiveData()
    val trackLiveData: MutableLiveData<ListResource<Track>> = MutableLiveData()
    val artistLiveData: MutableLiveData<ListResource<ArtistEntity>> = MutableLiveData()
    val relatedArtistsLiveData: MutableLiveData<List<ArtistEntity>> = MutableLiveData()
    val albumLiveData: MutableLiveData<ListResource<Album>> = MutableLiveData()
    val playlistLiveData: MutableLiveData<ListResource<PlaylistEntity>> = MutableLiveData()
    val historyKeywordsLiveData: MutableLiveData<List<String>> = MutableLiveData()
    val searchResultLiveData = MutableLiveData<Resource<AllResult>>()
    val sugInfoLiveData = MutableLiveData<Pair<String, List<SugInfo>>>()
    private val statusLiveData = MutableLiveData<Int>()
    /**
     * Ids of the top items from the latest searchAll callback, in response order; isInResults
     * checks this list.
     */
    val resultIds = ArrayList<String>()
    /**
     * Chooses which id map getRequestId reads; nothing in this class changes it.
     */
    var currentGroupType = GroupType.All


    /**
     * Stores a group's query and replaces the searchId used by later searches and events.
     */
    fun setGroupQuery(contentType: GroupType, query: String, searchId: String) {
        queryByGroup[contentType.ordinal] = query
        this.searchId = searchId
    }

    fun getGroupQuery(contentType: GroupType): String {
        return queryByGroup[contentType.ordinal]
    }

    /**
     * Saves the query to history, logs offline state, then sends the query to the search for the
     * given group; with nextPage it continues from that group's stored cursor. Returns the current
     * searchId.
     */
    fun search(query: String,
               type: GroupType,
               nextPage: Boolean,
               enterMethod: SearchToListEnterMethodEnum? = null
    ): String {
        searchRepository.addSearchHistory(query)
        val searchKeywords = searchRepository.loadSearchHistory()
        searchKeywordsLiveData.value = searchKeywords
        // Set before the network check, so the searching status is posted even when offline.
        statusLiveData.value = STATUS_SEARCHING
        // When neither network check passes, a separate no_network event is logged, and the
        // request below is still sent.
        if (!AppUtil.isMobileConnected() && !AppUtil.isNetworkAvailable()) {
            val event = SearchResultEvent().apply {
                search_status = SearchResultStatusEnum.no_network.name
                key_words = query
                enter_method = enterMethod?.name ?: ""
                to_list = type.label
            }
            eventLog.logEvent(event)
        }
        queryByGroup[type.ordinal] = query
        // One event per call, filled in and logged later by the request's callback.
        val event = SearchResultEvent().apply {
            key_words = query
            search_id = searchId
            enter_method = enterMethod?.name ?: ""
            var label = type.label
            // For a label L the event reads "L_all" when allGroupSearch is set.
            if (allGroupSearch) {
                label = "${label}_all"
            }
            to_list = label
        }
        // Any GroupType not listed falls into the empty branch: the query is stored and history
        // updated, but no request is made.
        when (type) {
            GroupType.All -> {
                searchAll(query, searchId, event)
            }
            GroupType.Playlist -> {
                // Continues only when asked and a previous page exists; a first search, or
                // nextPage with no stored list, starts from cursor "0".
                val cursor = if (nextPage) playlistLiveData.value?.cursor ?: "0" else "0"
                searchPlaylists(query, cursor, searchId, event, nextPage)
            }
            GroupType.Artist -> {
                val cursor = if (nextPage) artistLiveData.value?.cursor ?: "0" else "0"
                searchArtists(query, cursor, searchId, event, nextPage)
            }
            GroupType.Album -> {
                val cursor = if (nextPage) albumLiveData.value?.cursor ?: "0" else "0"
                searchAlbums(query, cursor, searchId, event, nextPage)
            }
            GroupType.Track -> {
                val cursor = if (nextPage) trackLiveData.value?.cursor ?: "0" else "0"
                searchTracks(query, cursor, searchId, event, nextPage)
            }
            GroupType.User -> {
                val cursor = if (nextPage) userLiveData.value?.cursor ?: "0" else "0"
                searchUsers(query, cursor, searchId, event, nextPage)
            }
            else -> {
            }
        }

        return searchId
    }

    /**
     * Runs the combined search; its callback replaces the top-item list, records request ids for
     * every returned item and posts the whole AllResult.
     */
    private fun searchAll(query: String, searchId: String, event: SearchResultEvent): RequestToken {
        val request = searchRepository.searchAll(query, searchId)
        request.addObserver(object : OrderedErrorHandler<AllResult>() {
            override fun onError(result: AllResult?, code: ErrorCode) {
                // Cleared on every callback, so after a failed search isInResults is false for all
                // ids.
                resultIds.clear()
                // Updates the existing Resource in place when there is one, so observers get the
                // same instance with new fields.
                val resource = searchResultLiveData.value ?: Resource()
                resource.logId = request.logId
                resource.errorCode = code
                // Result data and top-item ids are taken only on success; on error the old data
                // field stays on the reused Resource.
                if (code == ErrorCode.success() && result != null) {
                    resource.data = result
                    for (topItem in result.topItems) {
                        allIdToRequestId[topItem.getInfoId()] = request.logId
                        resultIds += topItem.getInfoId()
                    }
                }
                var noResult = resultIds.isEmpty()
                // When a result object comes with an error code, its ids are still mapped, but
                // noResult only counts them toward emptiness.
                result?.let {
                    noResult = noResult && it.tracks.isEmpty() && it.albums.isEmpty()
                            && it.artists.isEmpty() && it.playlists.isEmpty()
                            && it.users.isEmpty()
                    for (item in it.tracks) {
                        allIdToRequestId[item.getTrackId()] = request.logId
                    }
                    for (item in it.albums) {
                        allIdToRequestId[item.albumId] = request.logId
                    }
                    for (item in it.artists) {
                        allIdToRequestId[item.id] = request.logId
                    }
                    for (item in it.playlists) {
                        allIdToRequestId[item.id] = request.logId
                    }
                    for (item in it.users) {
                        allIdToRequestId[item.id] = request.logId
                    }
                }


                // The callback writes the request's logId into the shared event before logging it.
                event.request_id = request.logId
                logSearchResult(noResult, code, event)

                searchResultLiveData.value = resource
            }
        })
        return request.idGenerator
    }

    /**
     * Posts suggestions paired with their keyword so an observer can drop answers for a keyword no
     * longer typed; a null response gives an empty list.
     */
    fun fetchSugInfo(keyword: String) {
        searchRepository.getSuggestions(keyword).addObserver(object : OrderedErrorHandler<ListResource<SugInfo>>() {
            override fun onError(listResource: ListResource<SugInfo>?, code: ErrorCode) {
                val data = listResource?.data ?: emptyList()
                sugInfoLiveData.value = Pair(keyword, data)
            }
        })
    }

    /**
     * Fetches one album page and merges it into albumLiveData; the artist, track, playlist and
     * user searches below follow the same steps.
     */
    private fun searchAlbums(query: String, cursor: String, searchId: String, event: SearchResultEvent, nextPage: Boolean): RequestToken {
        // A first page always starts at "0", whatever cursor was passed.
        val defaultCursor = if (!nextPage) "0" else cursor
        val request = searchRepository.searchAlbums(query, defaultCursor, searchId)
        request.addObserver(object : OrderedErrorHandler<ListResource<Album>>() {
            override fun onError(listResource: ListResource<Album>?, code: ErrorCode) {
                // A null response counts as no result for the logged status.
                val noResult = listResource?.data?.isEmpty() ?: true
                // Keeps the requested cursor when the response has none, so the next page call
                // asks for the same page again.
                val finalCursor = listResource?.cursor
                        ?: defaultCursor
                // The response's loaded flag is copied to result.loaded as the "more pages"
                // marker; a null response means no more.
                val hasMore = listResource?.loaded ?: false
                listResource?.data?.forEach {
                    idToRequestId[it.albumId] = request.logId
                }

                event.request_id = request.logId
                logSearchResult(noResult, code, event)

                val result = albumLiveData.value ?: ListResource()
                val list = ArrayList<Album>()
                // Paging appends: with 20 albums shown and 20 more returned, the new list has 40;
                // a first-page search drops the old items.
                if (nextPage) {
                    list.addAll(result.data ?: emptyList())
                }
                // On failure the new items are skipped, so a failed next page keeps the shown
                // items and only updates cursor, loaded and errorCode.
                if (code == ErrorCode.success()) {
                    listResource?.data?.let { list.addAll(it) }
                }
                result.data = list
                result.cursor = finalCursor
                result.loaded = hasMore
                result.errorCode = code
                albumLiveData.value = result
            }
        })
        return request.idGenerator
    }

    /**
     * Artist page search; same cursor, merge and logging steps as searchAlbums, keyed by artist
     * id.
     */
    private fun searchArtists(query: String, cursor: String, searchId: String, event: SearchResultEvent, nextPage: Boolean): RequestToken {
        val defaultCursor = if (!nextPage) "0" else cursor
        val request = searchRepository.searchArtists(query, defaultCursor, searchId)
        request.addObserver(object : OrderedErrorHandler<ListResource<ArtistEntity>>() {
            override fun onError(listResource: ListResource<ArtistEntity>?, code: ErrorCode) {
                val noResult = listResource?.data?.isEmpty() ?: true
                val finalCursor = listResource?.cursor
                        ?: defaultCursor
                val hasMore = listResource?.loaded ?: false
                listResource?.data?.forEach {
                    idToRequestId[it.id] = request.logId
                }

                event.request_id = request.logId
                logSearchResult(noResult, code, event)

                val result = artistLiveData.value ?: ListResource()
                val list = ArrayList<ArtistEntity>()
                if (nextPage) {
                    list.addAll(result.data ?: emptyList())
                }
                if (code == ErrorCode.success()) {
                    listResource?.data?.let { list.addAll(it) }
                }
                result.data = list
                result.cursor = finalCursor
                result.loaded = hasMore
                result.errorCode = code
                artistLiveData.value = result
            }
        })
        return request.idGenerator
    }

    /**
     * Track page search; reads tracks, cursor and hasMore from a TrackResult instead of a
     * ListResource.
     */
    private fun searchTracks(query: String, cursor: String, searchId: String, event: SearchResultEvent, nextPage: Boolean): RequestToken {
        val defaultCursor = if (!nextPage) "0" else cursor
        val request = searchRepository.searchTracks(query, defaultCursor, searchId)
        request.addObserver(object : OrderedErrorHandler<TrackResult>() {
            override fun onError(trackResult: TrackResult?, code: ErrorCode) {
                val noResult = trackResult?.tracks?.isEmpty() ?: true
                val finalCursor = trackResult?.cursor
                        ?: defaultCursor
                val hasMore = trackResult?.hasMore ?: false
                trackResult?.tracks?.forEach {
                    idToRequestId[it.getTrackId()] = request.logId
                }

                event.request_id = request.logId
                logSearchResult(noResult, code, event)

                val result = trackLiveData.value ?: ListResource()
                val list = ArrayList<Track>()
                if (nextPage) {
                    list.addAll(result.data ?: emptyList())
                }
                if (code == ErrorCode.success()) {
                    trackResult?.tracks?.let { list.addAll(it) }
                    // Related artists are replaced only on success; a failed search or resetSearch
                    // leaves the previous ones posted.
                    trackResult?.artists?.let { relatedArtistsLiveData.value = it }
                }
                result.data = list
                result.cursor = finalCursor
                result.loaded = hasMore
                result.errorCode = code
                trackLiveData.value = result
            }
        })
        return request.idGenerator
    }

    /**
     * Playlist page search; same steps as searchAlbums, keyed by playlist id.
     */
    private fun searchPlaylists(query: String, cursor: String, searchId: String, event: SearchResultEvent, nextPage: Boolean): RequestToken {
        val defaultCursor = if (!nextPage) "0" else cursor
        val request = searchRepository.searchPlaylists(query, defaultCursor, searchId)
        request.addObserver(object : OrderedErrorHandler<ListResource<PlaylistEntity>>() {
            override fun onError(listResource: ListResource<PlaylistEntity>?, code: ErrorCode) {
                val noResult = listResource?.data?.isEmpty() ?: true
                val finalCursor = listResource?.cursor
                        ?: defaultCursor
                val hasMore = listResource?.loaded ?: false
                listResource?.data?.forEach {
                    idToRequestId[it.id] = request.logId
                }

                event.request_id = request.logId
                logSearchResult(noResult, code, event)

                val result = playlistLiveData.value ?: ListResource()
                val list = ArrayList<PlaylistEntity>()
                if (nextPage) {
                    list.addAll(result.data ?: emptyList())
                }
                if (code == ErrorCode.success()) {
                    listResource?.data?.let { list.addAll(it) }
                }
                result.data = list
                result.cursor = finalCursor
                result.loaded = hasMore
                result.errorCode = code
                playlistLiveData.value = result
            }
        })
        return request.idGenerator
    }

    /**
     * User page search; same steps as searchAlbums, keyed by user id.
     */
    private fun searchUsers(query: String, cursor: String, searchId: String, event: SearchResultEvent, nextPage: Boolean): RequestToken {
        val defaultCursor = if (!nextPage) "0" else cursor
        val request = searchRepository.searchUsers(query, defaultCursor, searchId)
        request.addObserver(object : OrderedErrorHandler<ListResource<User>>() {
            override fun onError(listResource: ListResource<User>?, code: ErrorCode) {
                val noResult = listResource?.data?.isEmpty() ?: true
                val finalCursor = listResource?.cursor
                        ?: defaultCursor
                val hasMore = listResource?.loaded ?: false
                listResource?.data?.forEach {
                    idToRequestId[it.id] = request.logId
                }

                event.request_id = request.logId
                logSearchResult(noResult, code, event)

                val result = userLiveData.value ?: ListResource()
                val list = ArrayList<User>()
                if (nextPage) {
                    list.addAll(result.data ?: emptyList())
                }
                if (code == ErrorCode.success()) {
                    listResource?.data?.let { list.addAll(it) }
                }
                result.data = list
                result.cursor = finalCursor
                result.loaded = hasMore
                result.errorCode = code
                userLiveData.value = result
            }
        })
        return request.idGenerator
    }

    /**
     * Success with an empty result logs no_search_result, success with items logs success, and any
     * other code logs server_exception.
     */
    private fun logSearchResult(noResult: Boolean, code: ErrorCode, event: SearchResultEvent) {
        if (code == ErrorCode.success()) {
            if (noResult) {
                event.search_status = SearchResultStatusEnum.no_search_result.name
            } else {
                event.search_status = SearchResultStatusEnum.success.name
            }
        } else {
            event.search_status = SearchResultStatusEnum.server_exception.name
        }
        eventLog.logEvent(event)
    }

    /**
     * Clears stored history and posts an empty list, so the UI empties without reloading.
     */
    fun clearSearchKeywords() {
        searchRepository.clearSearchHistory()
        searchKeywordsLiveData.value = emptyList()
    }

    /**
     * Empties every group query and per-group list, so the next search in any group starts from
     * cursor "0".
     */
    fun resetSearch() {
        queryByGroup.forEachIndexed { index, _ ->
            queryByGroup[index] = ""
        }
        // 大搜使用resultIds，这里不需要clear
        trackLiveData.value = null
        // Posting null also removes the stored cursors that paging reads.
        userLiveData.value = null
        albumLiveData.value = null
        playlistLiveData.value = null
        artistLiveData.value = null
        idToRequestId.clear()

        // New searchId from the MD5 of the current time in milliseconds; two resets in the same
        // millisecond give the same id.
        searchId = CommonUtil.md5(System.currentTimeMillis().toString())
    }

    /**
     * Returns "" for an id not found in the map chosen by currentGroupType.
     */
    fun getRequestId(id: String) =
            if (currentGroupType == GroupType.All) allIdToRequestId[id] ?: ""
            else idToRequestId[id] ?: ""

    /**
     * True only for top items of the latest all-search, not for its tracks, albums or other
     * groups.
     */
    fun isInResults(id: String) = resultIds.contains(id)
}
