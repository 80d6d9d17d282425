/*
 * Drives a screen of four tabbed lists (tracks, artists, albums, playlists) that share one view
 * model. In init, a pager adapter is built that creates each page on demand and records it in
 * contentMap. selectTab asks the view model to load a tab, and the LiveData observers attached in
 * onCreate push each result into the page recorded for that group. Clicks coming back from the
 * pages are logged and turned into navigation, playback or a track menu. A player-event observer,
 * active between onStart and onStop, keeps the track page in step with playback.
 */
package com.aldenor.android.bach.mymusic

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.VideoId
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.datalog.datalogevents.EnterCategoryEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.datalog.paramenum.CategoryNameEnum
import com.aldenor.android.bach.common.datalog.paramenum.TabNameEnum
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.PlayerEventObserver
import com.aldenor.android.bach.common.utils.PlayingTrackListener
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.device.DownloadQuotaManager
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.search.adapter.SearchPagerAdapter
import com.aldenor.android.bach.search.list.AlbumSearchList
import com.aldenor.android.bach.search.list.ArtistListPage
import com.aldenor.android.bach.search.list.ArtistSearchList
import com.aldenor.android.bach.search.list.BasePageView
import com.aldenor.android.bach.search.list.PlaylistPageView
import com.aldenor.android.bach.search.list.TrackListPage
import com.aldenor.android.bach.setting.SettingModel
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackMenuPresenter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.arch.ListResource
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.Navigator2
import com.aldenor.android.common.router.SceneState
import com.ss.android.messagebus.Subscriber

class CollectPresenter(context: Context, private val fragment: CollectFragment) : BasePresenter<MvpView>(context), AlbumSearchList.AlbumListListener, ArtistSearchList.ArtistListListener, PlaylistPageView.PlaylistListener, TrackListPage.TrackPageListener, ArtistListPage.ArtistPageListener {
    /**
     * Set only when the pager creates the track page; until then every playback callback does
     * nothing and isActive reports false.
     */
    private var trackAdapter: TrackListPage? = null
    private val settingManager: SettingModel = SettingModel(context)
    /**
     * Obtained from ViewModelProviders with the fragment, so it lives in the fragment's
     * ViewModelStore rather than in this presenter.
     */
    private val viewModel: CollectViewModel = ViewModelProviders.of(fragment).get(CollectViewModel::class.java)
    val groupTypes: Array<GroupType>
    /**
     * Filled lazily by createView. A group with no entry has no page yet, so observers drop its
     * results and selectTab treats it as needing a load.
     */
    private val contentMap: MutableMap<GroupType, BasePageView<*>> = HashMap()
    /**
     * Groups selected at least once; HashSet.add returns true only on the first selection of each.
     */
    private val loadedTabs = HashSet<GroupType>()
    val adapter: SearchPagerAdapter
    private val playbackListener: PlayingTrackListener
    private val playbackHelper: PlayerEventObserver

    /**
     * Receives bus events while registered, from onCreate to onDestroy; the videoId argument is
     * not read. When downloads are allowed it returns at once, otherwise every track page in
     * contentMap is told to redraw.
     */
    @Subscriber
    private fun updateDownloadPermissionUI(videoId: VideoId?) {
        if (DownloadQuotaManager.isDownloadAllowed()) {
            return
        }
        for ((key, value) in contentMap) {
            if (value is TrackListPage) {
                value.notifyDataChanged()
            }
        }
    }

    /**
     * Reads the name stored by selectTab, defaulting to Track's name when none is stored; a name
     * matching no GroupType constant makes valueOf throw, and the catch falls back to Track.
     */
    val lastCollectTab: GroupType
        get() {
            val name: String = settingManager.getString("key_last_collect_tab", GroupType.Track.name)
            return try {
                java.lang.Enum.valueOf(GroupType::class.java, name)
            } catch (vex: Exception) {
                GroupType.Track
            }

        }

    /**
     * Also remembers the tab for lastCollectTab. Example: selecting Album for the first time with
     * forceLoad false makes add return true, so loadAlbums(false) runs; selecting it again later,
     * once its page exists and is not in state 3, loads nothing.
     */
    fun selectTab(content: GroupType, forceLoad: Boolean = false) {
        settingManager.setString("key_last_collect_tab", content.name)
        // Load on the tab's first selection (its page may already show the stored list), when the
        // page has not been created yet or is in state 3
        val pageView = contentMap[content]
        val firstSelection = loadedTabs.add(content)
        val needLoad = forceLoad || firstSelection || pageView == null || pageView.state == 3
        if (needLoad) {
            // Each tab calls its own loader here; every other GroupType, such as User, falls to
            // the empty branch and loads nothing.
            when (content) {
                GroupType.Track -> viewModel.loadTracks(forceLoad)
                GroupType.Artist -> viewModel.loadPlaylists(forceLoad)
                GroupType.Album -> viewModel.loadAlbums(forceLoad)
                GroupType.Playlist -> viewModel.loadSongs(forceLoad)
                else -> {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: Bundle?) {
        super.onCreate(savedInstanceState, persistentState)
        // Loading starts before the observers are attached; LiveData hands its latest value to an
        // observer once it becomes active, so a result that arrives first is still delivered.
        viewModel.loadCollections(AccountManager.getUserId())
        // Each observer casts its group's page to the type createView builds for that group; a
        // result for a page not created yet, or a null resource, is dropped.
        viewModel.getAlbumResult().observe(fragment, Observer { resource: ListResource<Album>? ->
            val pageView: AlbumSearchList? = contentMap[GroupType.Album] as AlbumSearchList?
            if (pageView != null && resource != null) {
                pageView.showResult(resource.data, resource.errorCode, false, false)
            }
        })
        viewModel.getSongResult().observe(fragment, Observer { resource: ListResource<PlaylistEntity>? ->
            val pageView: PlaylistPageView? = contentMap[GroupType.Playlist] as PlaylistPageView?
            if (pageView != null && resource != null) {
                pageView.showData(resource.data, resource.errorCode, false, false)
            }
        })
        viewModel.getPlaylistResult().observe(fragment, Observer { resource: ListResource<ArtistEntity>? ->
            val pageView: ArtistSearchList? = contentMap[GroupType.Artist] as ArtistSearchList?
            if (pageView != null && resource != null) {
                pageView.showResult(resource.data, resource.errorCode, false, false)
            }
        })
        viewModel.getTrackResult().observe(fragment, Observer { resource: ListResource<Track>? ->
            val pageView: TrackListPage? = contentMap[GroupType.Track] as TrackListPage?
            if (pageView != null && resource != null) {
                pageView.onTracksLoaded(resource.data, resource.errorCode, false, false)
            }
        })
        // Lets updateDownloadPermissionUI receive events; onDestroy unregisters before the base
        // teardown.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Logged on every start of the screen, not once per creation.
        eventLog.logEvent(EnterCategoryEvent(TabNameEnum.mine, CategoryNameEnum.my_collection))
        // Paired with unregisterAll in onStop, so playback updates reach the track page only while
        // the screen is started.
        playbackHelper.register()
    }

    override fun onStop() {
        super.onStop()
        playbackHelper.unregisterAll()
    }

    /**
     * index must be valid for tracks, or tracks[index] throws. A track with an empty vid gets a
     * toast and is not queued; otherwise the whole list becomes the playing queue and the player
     * opens at index.
     */
    override fun playTrackAt(index: Int, tracks: ArrayList<Track>) {
        val track: Track = tracks[index]
        eventLog.onGroupClick(track.getTrackId(), GroupType.Track, index)
        if (track.getVid().isEmpty()) {
            ToastUtil.showMessageRes(R.string.track_list_item_not_playable)
            return
        }
        PlayingQueueCache.setPlayingList(tracks)
        val args: Bundle = Bundle()
        args.putInt("TRACK_INDEX", index)
        fragment.navigate(R.id.navigation_play, args)
    }

    /**
     * The click is logged without a position. The menu is shown only while the fragment has an
     * activity; the listener and the dialog get the same scene state, and the user's playlists are
     * offered as targets.
     */
    override fun showTrackMenu(index: Int, tracks: ArrayList<Track>) {
        val track: Track = tracks[index]
        eventLog.onGroupClick(track.getTrackId(), GroupType.Track)
        val activity = fragment.activity
        if (activity != null) {
            val collectListener: CollectTrackMenuListener = CollectTrackMenuListener(activity, getCurrentState(), fragment.router)
            val builder: TrackMenuDialog.Builder = TrackMenuDialog.Builder(activity)
            builder.setTrack(track)
            val user: User = AccountManager.getUserData()
            builder.setPlaylists(user.playlists, AccountManager.getUserId())
            builder.setListener(collectListener)
            builder.setSceneState(getCurrentState())
            builder.show()
        }
    }

    /**
     * tracks is not read. When downloads are allowed this goes on to the song-management screen
     * through onTracksRemoved; otherwise only the quota message is shown.
     */
    override fun onTracksAdded(tracks: ArrayList<Track>) {
        if (DownloadQuotaManager.isDownloadAllowed()) {
            onTracksRemoved(tracks)
            return
        }
        val message = DownloadQuotaManager.getQuotaMessage()
        ToastUtil.showMessage(message)
    }

    override fun onTracksRemoved(tracks: ArrayList<Track>) {
        fragment.navigate(R.id.action_to_song_manage)
    }

    override fun onTracksReplaced(tracks: ArrayList<Track>) {
        // Hands the list to the player controller with the current scene state; nothing is logged
        // or navigated here.
        PlayerController.playTrackList(getContext(), tracks, getCurrentState())
    }

    override fun onArtistClick(artistInfo: ArtistEntity, position: Int) {
        eventLog.onGroupClick(artistInfo.id, GroupType.Artist, position)
        val args: Bundle = Bundle()
        args.putString("artist_id", artistInfo.id)
        fragment.navigate(R.id.action_to_artist, args)
    }

    /**
     * The album id and its cover are both passed so the album screen receives the image along with
     * the id.
     */
    override fun onAlbumClick(album: Album, position: Int) {
        eventLog.onGroupClick(album.albumId, GroupType.Album, position)
        val args: Bundle = Bundle()
        args.putSerializable("album_id", album.albumId)
        args.putParcelable("EXTRA_IMG_URL", album.urlPic)
        fragment.navigate(R.id.action_to_album, args)
    }

    override fun onPlaylistClick(item: PlaylistEntity, position: Int) {
        eventLog.onGroupClick(item.id, GroupType.Playlist, position)
        val args: Bundle = Bundle()
        args.putString("playlist_id", item.id)
        args.putParcelable("EXTRA_IMG_URL", item.urlCover)
        fragment.navigate(R.id.action_to_playlist, args)
    }

    /**
     * Unlike the other click handlers, this one logs no click event.
     */
    override fun onUserClick(user: User, position: Int) {
        val args: Bundle = Bundle()
        args.putString("user_id", user.id)
        fragment.navigate(R.id.action_to_user, args)
    }

    override fun loadMoreGroup(type: GroupType) {
    }

    /**
     * Forces a reload through selectTab, which also stores the tab as the last one selected.
     */
    override fun refreshGroup(type: GroupType) {
        selectTab(type, true)
    }

    /**
     * When the menu closes, the dialog is dismissed, then each chosen track is logged and handed
     * to the view model's addTrack; an empty list only closes the menu.
     */
    private inner class CollectTrackMenuListener(owner: FragmentActivity, sceneState: SceneState, router: Navigator2) : TrackMenuPresenter(owner, sceneState, router) {
        override fun closeMenu(dialog: TrackMenuDialog, tracks: List<Track>) {
            dialog.dismiss()
            for (track: Track in tracks) {
                eventLog.onGroupClick(track.getTrackId(), GroupType.Track)
                viewModel.addTrack(track)
            }
        }

    }
    init {
        // This order is the order handed to the pager adapter.
        groupTypes = arrayOf<GroupType>(GroupType.Track, GroupType.Artist, GroupType.Album, GroupType.Playlist)
        adapter = SearchPagerAdapter(groupTypes, object : SearchPagerAdapter.PageViewFactory {
            override fun createView(group: ViewGroup?, contentType: GroupType): View {
                val pageView: BasePageView<*>
                // Track, and any type not listed, takes the else branch, which also stores the
                // page in trackAdapter. User maps to ArtistListPage even though it is not in
                // groupTypes. group must not be null, or !! throws.
                when (contentType) {
                    GroupType.Album -> pageView = AlbumSearchList(this@CollectPresenter, context, group!!)
                    GroupType.Artist -> pageView = ArtistSearchList(this@CollectPresenter, context, group!!)
                    GroupType.Playlist -> pageView = PlaylistPageView(this@CollectPresenter, context, group!!)
                    GroupType.User -> pageView = ArtistListPage(this@CollectPresenter, context, group!!)
                    else -> {
                        trackAdapter = TrackListPage(this@CollectPresenter, context, group!!)
                        pageView = trackAdapter as BasePageView<*>
                    }
                }
                // A later page for the same group replaces the earlier entry, so observers and the
                // download refresh always reach the newest page.
                contentMap.put(contentType, pageView)
                return pageView.pageView
            }

        })
        // Forwards player events to the current track page. A playing track id is passed to
        // applyFilter, and stop or idle passes null. isCached returns whatever removeTrack
        // reports, and false while no track page exists.
        playbackListener = object : PlayingTrackListener {
            override fun isCached(trackId: String): Boolean {
                return trackAdapter?.removeTrack(trackId) ?: false
            }

            override fun onTrackPlaying(trackId: String) {
                trackAdapter?.applyFilter(trackId)
            }

            override fun onTrackStopped(stoppedTrackId: String) {
                trackAdapter?.applyFilter(null)
            }

            override fun onIdle() {
                trackAdapter?.applyFilter(null)
            }

            override fun isActive(): Boolean {
                return trackAdapter?.hasData() ?: false
            }
        }
        // Built last because it needs the listener assigned just above.
        playbackHelper = PlayerEventObserver(playbackListener)
    }
}
