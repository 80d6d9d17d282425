/*
 * Fetches feed channels, channel details, charts and feed lists through the feed API, and writes
 * what comes back into the local channel and feed tables so it can be read again offline. Each
 * fetch method builds a Request, queues the call with enqueue, stores the returned token on the
 * request as its idGenerator, and returns it at once; the callback later fills the request with a
 * result or with the error. Parsed items become cached rows: channels are replaced wholesale,
 * while feed items become FeedEntity rows. Each row carries a group type and an ordering time,
 * which the cursor-based loaders at the end page back in. A static map shared by every instance
 * records the log id for each item id it has seen.
 */
package com.aldenor.android.bach.common.repository

import android.arch.lifecycle.MutableLiveData
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.db.ChartEntity
import com.aldenor.android.bach.common.db.FeedEntity
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.FeedItemInfo
import com.aldenor.android.bach.common.info.FeedType
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.common.services.ThreadPoolHolder
import com.aldenor.android.bach.feed.net.ChannelInfoResponse
import com.aldenor.android.bach.feed.net.ChartDetailResponse
import com.aldenor.android.bach.feed.net.FeedApi
import com.aldenor.android.bach.feed.net.FeedChannelResponse
import com.aldenor.android.bach.feed.net.FeedListResponse
import com.aldenor.android.common.BaseInfo
import com.aldenor.android.common.CommonUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.arch.ValueResource
import com.aldenor.android.common.net.ResultCallback
import com.bytedance.common.utility.Logger

class FeedRepository : CommonDataManager() {
    /**
     * Built once for each repository instance; every fetch method below sends its calls through
     * this service.
     */
    private val feedApi = RetrofitFactory.createService(FeedApi::class.java)

    /**
     * Overwritten by each successful response, on whichever thread handles it, so it holds the log
     * id of the latest reply rather than of any particular request.
     */
    var logId: String = ""


    /**
     * Returns an empty string when the id was never recorded, so callers get a non-null value
     * either way.
     */
    fun getChannelIdOf(id: String): String {
        return idToChannelId[id] ?: ""
    }

    /**
     * Hands out one shared LiveData per channel id through LiveDataCache, so every observer of a
     * channel sees the same object. It is seeded only while it holds no value: from the database
     * row if there is one, else from an empty entity stamped with the id. A LiveData that already
     * has a value is returned untouched. Putting it back on every call also refreshes its place in
     * the LRU order.
     */
    fun observeChannel(id: String): MutableLiveData<ChannelEntity> {
        val key = "channel_$id"
        val liveData = LiveDataCache.getLiveData<ChannelEntity>(key) ?: MutableLiveData()
        if (liveData.value == null) {
            val channel = channelDao.getChannelById(id) ?: ChannelEntity()
            channel.channelId = id
            liveData.value = channel
        }
        LiveDataCache.put(key, liveData)
        return liveData
    }

    /**
     * Fetches the full channel list and replaces the cached channels with it.
     */
    fun fetchFeedChannels(): Request<ArrayList<ChannelEntity>> {
        val request = Request<ArrayList<ChannelEntity>>()
        val token = enqueue(feedApi.getFeedChannel(),
                object : ResultCallback<FeedChannelResponse> {
                    override fun onSuccess(id: RequestToken, data: FeedChannelResponse) {
                        logId = data.statusInfo.logId
                        val channels = ArrayList<ChannelEntity>()
                        for (channel in data.channels) {
                            // The channel id is mapped to the response log id, not to itself.
                            idToChannelId[channel.channelId] = logId
                            val c = ChannelEntity()
                            c.updateFromChannel(channel)
                            channels.add(c)
                        }
                        // Deleting before inserting makes the table hold exactly the channels from
                        // this response; a channel the server stops returning disappears from the
                        // cache.
                        channelDao.deleteAllChannels()
                        channelDao.insertChannels(channels)
                        request.postResultWithLogId(channels, logId)
                    }

                    // On failure the cached channels are left as they were and the request carries
                    // a null result with the error.
                    override fun onFailure(id: RequestToken, error: ErrorCode) {
                        request.postResult(null, error)
                    }
                })
        request.idGenerator = token
        return request
    }

    /**
     * Reads the channels stored by the last successful fetchFeedChannels, copied into a new list
     * the caller may change.
     */
    fun loadCachedChannels(): ArrayList<ChannelEntity> {
        return ArrayList(channelDao.getAllChannels())
    }

    fun fetchChannelInfo(channelId: String): Request<ChannelEntity> {
        val request = Request<ChannelEntity>()
        val token = enqueue(feedApi.getChannelInfo(channelId),
                object : ResultCallback<ChannelInfoResponse> {
                    override fun onSuccess(id: RequestToken, data: ChannelInfoResponse) {
                        logId = data.statusInfo.logId
                        // A reply whose channel has a null or empty id is not stored, but it is
                        // still posted to the caller below.
                        if (!data.channel.channelId.isNullOrEmpty()) {
                            val d = arrayListOf(data.channel)
                            channelDao.insertChannels(d)
                        }
                        request.postResultWithLogId(data.channel, logId)
                    }

                    override fun onFailure(id: RequestToken, error: ErrorCode) {
                        request.postResult(null, error)
                    }
                }
        )
        request.idGenerator = token
        return request
    }

    /**
     * Builds a ChartEntity from the chart header and its tracks, stores it, and posts it wrapped
     * in a ValueResource along with paging state.
     */
    fun fetchFeedChart(chartId: String): Request<ValueResource<ChartEntity>> {
        val call = feedApi.getFeedChart(chartId)
        val req = Request<ValueResource<ChartEntity>>()
        val token = enqueue(call,
                object : ResultCallback<ChartDetailResponse> {
                    override fun onSuccess(id: RequestToken, data: ChartDetailResponse) {
                        val h1 = ChartEntity()
                        logId = data.statusInfo.logId
                        h1.chartId = chartId
                        h1.type = data.chart.id
                        h1.count = data.chart.countTracks
                        h1.description = data.chart.description
                        h1.startTime = data.chart.duration
                        h1.endTime = data.chart.releaseDate
                        h1.createTime = data.chart.timeCreated
                        h1.updateTime = data.chart.timeUpdated
                        h1.title = data.chart.title
                        h1.extra = data.shareUrl
                        // Each track is converted to a Track row for the chart and has its id
                        // mapped to the log id.
                        for (info in data.tracks) {
                            val t = Track()
                            t.updateFrom(info)

                            h1.tracks.add(t)
                            idToChannelId[t.getTrackId()] = logId
                        }
                        // The raw track infos are also cached as feed entries under the chart id,
                        // on a worker thread, so the chart id acts as the channel id for
                        // loadCachedTracks.
                        cacheBaseInfos(data.tracks, chartId)
                        channelDao.insertChart(h1)
                        val res = ValueResource(h1)
                        // loaded takes the server's hasMore flag and cursor its maxCursor, so the
                        // caller can ask for the next page.
                        res.loaded = data.hasMore
                        res.cursor = data.maxCursor
                        req.postResultWithLogId(res)
                    }

                    override fun onFailure(id: RequestToken, error: ErrorCode) {
                        req.postResult(null, error)
                    }
                }
        )
        req.idGenerator = token
        return req
    }

    /**
     * Returns null when the chart was never fetched and stored.
     */
    fun getCachedChart(chartId: String): ChartEntity? {
        val chart = channelDao.getChartById(chartId)
        return chart
    }

    /**
     * Returns only album and playlist items; track items in the same response are dropped by
     * parseBaseInfos. The refresh flag does not change the call.
     */
    fun fetchFeedList(refresh: Boolean, channelId: String): Request<List<BaseInfo>> {
        Logger.c(getModelName(), "requestFeedList")
        val call = feedApi.getFeedList(channelId)
        val req = Request<List<BaseInfo>>()
        val token = enqueue(call,
                object : ResultCallback<FeedListResponse> {
                    override fun onSuccess(id: RequestToken, data: FeedListResponse) {
                        logId = data.statusInfo.logId
                        val items = data.items
                        // The log id is passed as parseBaseInfos' channelId argument, so the id
                        // map records log ids for these items.
                        val tracks = parseBaseInfos(items, data.statusInfo.logId)
                        // Caching uses the real channel id and runs in the background, so the
                        // result is posted without waiting for the database write.
                        cacheBaseInfos(tracks, channelId)
                        req.postResultWithLogId(tracks, logId)
                    }

                    override fun onFailure(id: RequestToken, error: ErrorCode) {
                        req.postResult(null, error)
                    }
                }
        )
        req.idGenerator = token
        return req
    }

    /**
     * Uses the same feed endpoint as fetchFeedList but keeps only the track items and records each
     * as a feed row in this channel.
     */
    fun fetchFeedTracks(refresh: Boolean, channelId: String): Request<List<Track>> {
        Logger.c(getModelName(), "requestFeedList")
        val call = feedApi.getFeedList(channelId)
        val req = Request<List<Track>>()
        val token = enqueue(call,
                object : ResultCallback<FeedListResponse> {
                    override fun onSuccess(id: RequestToken, data: FeedListResponse) {
                        logId = data.statusInfo.logId
                        val items = data.items
                        val tracks = parseTracks(items, data.statusInfo.logId)

                        val feedTracks = ArrayList<FeedEntity>()
                        // The time rises by one for each track, so rows keep response order and
                        // never share a time: three tracks at 1000 get 1000, 1001 and 1002.
                        var timeStamp = System.currentTimeMillis()
                        for (track in tracks) {
                            val f = FeedEntity()
                            f.groupId = track.getTrackId()
                            f.groupType = 0
                            // desc stores the log id of this response with each row.
                            f.desc = data.statusInfo.logId
                            f.channelId = channelId
                            f.createTime = timeStamp++
                            feedTracks.add(f)
                        }
                        // The insert happens on the callback thread before the result is posted,
                        // so a caller that reads the cache after the result sees these rows.
                        channelDao.insertEntities(feedTracks)

                        req.postResultWithLogId(tracks, logId)
                    }

                    override fun onFailure(id: RequestToken, error: ErrorCode) {
                        req.postResult(null, error)
                    }
                }
        )
        req.idGenerator = token
        return req
    }

    /**
     * Same handling as fetchFeedTracks, but the daily-mix endpoint takes a refresh parameter and
     * the work runs on the thread pool.
     */
    fun fetchDailyMix(refresh: Boolean, channelId: String): Request<List<Track>> {
        Logger.c(getModelName(), "loadDailyMix")
        // refresh sends the literal "refresh" parameter; otherwise the parameter is left blank.
        val params = if (refresh) "refresh" else ""
        val call = feedApi.getDailyMix(params)
        val req = Request<List<Track>>()
        val token = enqueue(call,
                object : ResultCallback<FeedListResponse> {
                    override fun onSuccess(id: RequestToken, data: FeedListResponse) {
                        // Parsing, saving the track infos and the database insert are moved to the
                        // executor, so the result is posted from a worker thread once all of them
                        // finish.
                        ThreadPoolHolder.getExecutor().submit(Runnable {
                            logId = data.statusInfo.logId
                            val items = data.items
                            val tracks = parseTracks(items, data.statusInfo.logId)

                            val feedTracks = ArrayList<FeedEntity>()
                            var timeStamp = System.currentTimeMillis()
                            for (track in tracks) {
                                val f = FeedEntity()
                                f.groupId = track.getTrackId()
                                f.groupType = 0
                                f.desc = data.statusInfo.logId
                                f.channelId = channelId
                                f.createTime = timeStamp++
                                feedTracks.add(f)
                            }
                            channelDao.insertEntities(feedTracks)

                            req.postResultWithLogId(tracks, logId)
                        })
                    }

                    override fun onFailure(id: RequestToken, error: ErrorCode) {
                        req.postResult(null, error)
                    }
                }
        )
        req.idGenerator = token
        return req
    }

    /**
     * Keeps album and playlist items in response order. Track items, and items that are null, of
     * an unknown type, or whose payload does not parse to a BaseInfo are dropped.
     */
    private fun parseBaseInfos(list: ArrayList<FeedItemInfo>, channelId: String): List<BaseInfo> {
        val tracks = ArrayList<BaseInfo>()
        for (item in list) {
            item ?: continue
            val cls = resolveInfoClass(item)
            cls ?: continue

            val any = CommonUtil.fromJson(item.payload, cls)
            if (any is BaseInfo && any !is TrackInfo) {
                when (any) {
                    is AlbumInfo -> {
                        idToChannelId[any.id] = channelId
                        any.feedReason = item.feedReason
                    }
                    is PlaylistInfo -> {
                        idToChannelId[any.id] = channelId
                        any.feedReason = item.feedReason
                    }
                }
                tracks.add(any)
            }
        }
        return tracks
    }

    /**
     * Keeps only items whose type resolves to TrackInfo and whose payload parses; album, playlist,
     * unknown and unparsable items are skipped. As in parseBaseInfos, the second argument is a log
     * id at both call sites.
     */
    private fun parseTracks(list: ArrayList<FeedItemInfo>, channelId: String): List<Track> {
        val tracks = ArrayList<Track>()
        for (item in list) {
            item ?: continue
            val cls = resolveInfoClass(item)
            if (cls != null && cls == TrackInfo::class.java) {
                val trackInfo = CommonUtil.fromJson<TrackInfo>(item.payload, cls)

                trackInfo ?: continue

                // The full track info is saved before conversion, so loadCachedTracks can later
                // find the track by the id stored in the feed row.
                saveTrackInfo(trackInfo)
                val track = Track()
                track.updateFrom(trackInfo)
                idToChannelId[track.getTrackId()] = channelId
                tracks.add(track)
            }
        }
        return tracks
    }

    /**
     * Matches the item's type string against the FeedType enum names; any other string gives null,
     * and callers then skip the item.
     */
    private fun resolveInfoClass(item: FeedItemInfo): Class<*>? {
        return when (item.type) {
            FeedType.album.name -> AlbumInfo::class.java
            FeedType.playlist.name -> PlaylistInfo::class.java
            FeedType.track.name -> TrackInfo::class.java
            else -> null
        }
    }

    /**
     * Runs on the thread pool and returns at once. Each item gets a feed row in the given channel
     * with a group type of 2 for albums, 3 for playlists and 0 for tracks, and its full data goes
     * to the album, playlist or track store.
     */
    private fun cacheBaseInfos(list: List<BaseInfo>, channelId: String) {
        ThreadPoolHolder.getExecutor().submit(Runnable {
            try {
                val entityList = ArrayList<FeedEntity>()
                val plist = ArrayList<PlaylistEntity>()
                val alist = ArrayList<Album>()
                val tlist = ArrayList<TrackInfo>()
                // The time falls by one for each item, so the first item in the list gets the
                // latest time: a list of three at 1000 gets 1000, 999 and 998.
                var timeStamp = System.currentTimeMillis()
                for (info in list) {
                    val f = FeedEntity()
                    f.channelId = channelId
                    f.createTime = timeStamp--
                    when (info) {
                        is AlbumInfo -> {
                            val album = Album()
                            album.updateFrom(info, info.shareUrl)
                            f.groupId = album.albumId
                            f.groupType = 2
                            alist.add(album)
                        }
                        is PlaylistInfo -> {
                            val playlist = PlaylistEntity()
                            playlist.bindPlaylistInfo(info, info.shareUrl)
                            f.groupId = playlist.id
                            f.groupType = 3
                            plist.add(playlist)
                        }
                        is TrackInfo -> {
                            f.groupId = info.id
                            f.groupType = 0
                            tlist.add(info)
                        }
                    }
                    entityList.add(f)
                }
                // The albums, playlists and tracks are saved before the feed rows that point to
                // them.
                saveAlbums(alist)
                savePlaylists(plist)
                saveTrackInfos(tlist)
                channelDao.insertEntities(entityList)
            } catch (e: Exception) {
                com.bytedance.article.common.a.h.b.a(e)
                // Any exception inside the batch is reported and logged instead of escaping the
                // worker; saves that finished before the error are not undone.
                Logger.c("FeedRepository", "feed cache handle error", e)
            }
        })
    }

    /**
     * Reads one page of up to limit cached feed rows for the channel, starting from startCursor,
     * and appends the album and playlist infos they point to onto data. Rows of other types, and
     * rows whose album or playlist is no longer stored, add nothing but still move the cursor. The
     * returned cursor is the largest row id seen, to be passed back as startCursor for the next
     * page. For example, starting at 0 with rows 5, 6 and 7 returns 7. An empty page returns
     * startCursor unchanged, which tells the caller nothing more was read.
     */
    fun loadCachedBaseInfos(
        startCursor: Long, data: ArrayList<BaseInfo>,
        channelId: String = "", limit: Int = 20
    ): Long {
        var cursor = startCursor
        for (feed in channelDao.getFeedsPage(cursor, limit, channelId)) {
            if (feed.groupType == 2) {
                val album = loadAlbum(feed.groupId)
                album?.apply {
                    data.add(toAlbumInfo())
                }
            } else if (feed.groupType == 3) {
                val playlist = loadPlaylist(feed.groupId)
                playlist?.apply {
                    data.add(toPlaylistInfo())
                }
            }
            if (cursor < feed.id) {
                cursor = feed.id
            }
        }
        return cursor
    }

    /**
     * The track counterpart of loadCachedBaseInfos: the page size is fixed at 20, and only rows of
     * group type 0 whose track can still be found are added. The cursor works the same way.
     */
    fun loadCachedTracks(startCursor: Long, data: ArrayList<Track>, channelId: String): Long {
        var cursor = startCursor
        for (feed in channelDao.getFeedsPage(cursor, 20, channelId)) {
            if (feed.groupType == 0) {
                val track = CommonDataManager.findTrack(feed.groupId)
                track?.apply {
                    data.add(track)
                }
            }
            if (cursor < feed.id) {
                cursor = feed.id
            }
        }
        return cursor
    }

    companion object {
        // Maps item ids to the log id of the response that delivered them
        private val idToChannelId: MutableMap<String, String> =
                java.util.Collections.synchronizedMap(HashMap<String, String>())
    }

}
