/*
 * Shows one category of search results (tracks, users, playlists, artists or albums) as a full
 * page with a back button and a title. onCreate reads the query, search id and category from the
 * arguments and hands them to the view model. onViewCreated then builds only the section view for
 * that category, observes the view model's LiveData streams and starts the search. Results flow
 * from the view model into whichever section was built, and the other section fields stay null, so
 * their observers do nothing. Observers are removed in onDestroyView, while the event bus and
 * player registrations made in onCreate are undone in onDestroy.
 */
package com.aldenor.android.bach.search

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment2
import com.aldenor.android.bach.common.datalog.paramenum.search.SearchToListEnterMethodEnum
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.PlayerEventObserver
import com.aldenor.android.bach.common.utils.PlayingTrackListener
import com.aldenor.android.bach.search.list.AlbumSearchList
import com.aldenor.android.bach.search.list.AlbumSearchList.AlbumListListener
import com.aldenor.android.bach.search.list.ArtistListPage
import com.aldenor.android.bach.search.list.ArtistListPage.ArtistPageListener
import com.aldenor.android.bach.search.list.ArtistSearchList
import com.aldenor.android.bach.search.list.ArtistSearchList.ArtistListListener
import com.aldenor.android.bach.search.list.PlaylistPageView
import com.aldenor.android.bach.search.list.PlaylistPageView.PlaylistListener as PlaylistViewListener
import com.aldenor.android.bach.search.list.SongSearchList
import com.aldenor.android.bach.search.list.TrackListPage
import com.aldenor.android.bach.search.list.TrackListPage.TrackPageListener
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType

class AllFragment : BaseFragment2(PageRegistry.searchDetailPage), PlayingTrackListener {

    /**
     * Set in onCreate, so it is ready before onViewCreated uses it for the action handler, the
     * observers and the search.
     */
    private lateinit var viewModel: SearchViewModel
    /**
     * At most one of the album, artist, user, playlist and track sections becomes non-null, chosen
     * by groupType in onViewCreated.
     */
    private var albumSection: AlbumSearchList? = null
    private var artistSection: ArtistSearchList? = null
    private var userSection: ArtistListPage? = null
    private var playlistSection: PlaylistPageView? = null
    private var trackSection: TrackListPage? = null
    private var headerSection: SongSearchList? = null

    private lateinit var container: FrameLayout
    private val playerHelper = PlayerEventObserver(this)
    private var searchQuery = ""
    /**
     * Track is the fallback category when the arguments carry no content type.
     */
    private var groupType = GroupType.Track
    private var searchId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentResId(R.layout.fragment_search_detail)
        viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        viewModel.applySceneState(sceneState)
        arguments?.let { args ->
            searchQuery = args.getString("search_key_query") ?: ""
            searchId = args.getString("search_key_search_id") ?: ""
            // valueOf needs the exact enum constant name and throws IllegalArgumentException on
            // any other string, while a missing key keeps the current name, Track.
            groupType = GroupType.valueOf(args.getString("search_key_content_type") ?: groupType.name)
            // The view model gets the category, query and id before the search call at the end of
            // onViewCreated.
            viewModel.setGroupQuery(groupType, searchQuery, searchId)
        }

        setScene("", GroupType.None, PageType.Detail)
        EventBusHelper.register(this)
        // Paired with unregisterAll in onDestroy, so it lives as long as the fragment, not its
        // view.
        playerHelper.register()
    }

    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        with(contentView) {
            container = this.findViewById(R.id.flPage)
            val tvTitle = this.findViewById<TextView>(R.id.tvTitle)
            //header
            findViewById<View>(R.id.ivBack).setOnClickListener {
                postPopChild()
            }

            val context = this.context
            // One handler serves every category; each branch casts it to the listener interface
            // its section needs, and a cast throws ClassCastException if SearchActionHandler does
            // not implement that interface.
            val actionHandler = SearchActionHandler(viewModel, sceneState, this@AllFragment)
            // Yields the localized category name for the title; any group other than the four
            // named, including None, gets the album section.
            val groupName = when (groupType) {
                GroupType.Track -> {
                    trackSection = TrackListPage(
                        actionHandler as TrackPageListener,
                        context,
                        container,
                        true
                    )
                    container.addView(trackSection!!.pageView)
                    context.getString(R.string.title_songs)
                }
                GroupType.User -> {
                    userSection = ArtistListPage(
                        actionHandler as ArtistPageListener,
                        context,
                        container
                    )
                    container.addView(userSection!!.pageView)
                    context.getString(R.string.title_users)
                }
                GroupType.Playlist -> {
                    playlistSection = PlaylistPageView(
                        actionHandler as PlaylistViewListener,
                        context,
                        container
                    )
                    container.addView(playlistSection!!.pageView)
                    context.getString(R.string.title_playlists)
                }
                GroupType.Artist -> {
                    artistSection = ArtistSearchList(
                        actionHandler as ArtistListListener,
                        context,
                        container
                    )
                    container.addView(artistSection!!.pageView)
                    context.getString(R.string.title_artists)
                }
                else -> {
                    albumSection = AlbumSearchList(
                        actionHandler as AlbumListListener,
                        context,
                        container
                    )
                    container.addView(albumSection!!.pageView)
                    context.getString(R.string.title_albums)
                }
            }
            // Fills the search_all_title pattern with the query and the category name, so the
            // query "bach" on the Artist page passes "bach" and the artists title string.
            tvTitle.setText(context.getString(R.string.search_all_title, searchQuery, groupName))
        }

        // Each observer ignores null values and passes data, error code and loaded flag, with
        // false as the last argument, to its section; the safe call turns observers for categories
        // not built on this page into no-ops.
        viewModel.albumLiveData.observe(this, Observer {
            if (it != null) {
                albumSection?.showResult(it.data, it.errorCode, it.loaded, false)
            }
        })
        viewModel.artistLiveData.observe(this, Observer {
            if (it != null) {
                artistSection?.showResult(it.data, it.errorCode, it.loaded, false)
            }
        })
        viewModel.playlistLiveData.observe(this, Observer {
            if (it != null) {
                playlistSection?.showData(it.data, it.errorCode, it.loaded, false)
            }
        })
        viewModel.userLiveData.observe(this, Observer {
            if (it != null) {
                userSection?.onArtistsLoaded(it.data, it.errorCode, it.loaded, false)
            }
        })
        viewModel.trackLiveData.observe(this, Observer {
            if (it != null) {
                trackSection?.onTracksLoaded(it.data, it.errorCode, it.loaded, false)
            }
        })

        viewModel.searchResultLiveData.observe(this, Observer {
            if (it != null) {
                headerSection?.showResult(it.data, it.errorCode)
            }
        })

        // Runs after every observer is attached and records click as the way the list was entered.
        viewModel.search(searchQuery, groupType, false, SearchToListEnterMethodEnum.click)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Observers are registered with the fragment as owner, so they are removed here by hand;
        // onViewCreated adds them again when the view is next created.
        viewModel.albumLiveData.removeObservers(this)
        viewModel.artistLiveData.removeObservers(this)
        viewModel.playlistLiveData.removeObservers(this)
        viewModel.userLiveData.removeObservers(this)
        viewModel.trackLiveData.removeObservers(this)
        viewModel.searchResultLiveData.removeObservers(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate.
        EventBusHelper.unregister(this@AllFragment)
        playerHelper.unregisterAll()
    }

    /**
     * Delegates to removeTrack on the track section and returns false on pages that have no track
     * section.
     */
    override fun isCached(trackId: String): Boolean {
        return trackSection?.removeTrack(trackId) ?: false
    }

    /**
     * Player callbacks reach only the track section, so on the other category pages they do
     * nothing.
     */
    override fun onTrackPlaying(trackId: String) {
        trackSection?.applyFilter(trackId)
    }

    override fun onTrackStopped(stoppedTrackId: String) {
        // A stopped track and an idle player both lead to clearTracks on the track section.
        trackSection?.clearTracks()
    }

    override fun onIdle() {
        trackSection?.clearTracks()
    }

    /**
     * True only when a track section exists and hasData reports data.
     */
    override fun isActive(): Boolean {
        return trackSection?.hasData() ?: false
    }

}
