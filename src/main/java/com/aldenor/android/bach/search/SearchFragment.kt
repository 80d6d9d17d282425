/*
 * Runs a search screen that swaps between three layouts (keyword history, suggestions and tabbed
 * results) depending on contentState. onViewCreated builds a ViewPager with one page per
 * GroupType, and the adapter's factory stores each page it creates in a nullable field. It then
 * observes SearchViewModel LiveData and pushes each list result, or a loading state, into
 * whichever page exists. Searches start from the "query" argument, from the input view through
 * SearchCallback, or from tab changes through TabPageListener, which re-queries a tab only when
 * needed. Player events from the event bus mark the playing track on the All or Track page, and
 * every path depends on the lateinit views set in onViewCreated.
 */
package com.aldenor.android.bach.search

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment2
import com.aldenor.android.bach.common.datalog.paramenum.search.SearchToListEnterMethodEnum
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.event.PlayerEvent
import com.aldenor.android.bach.common.info.SugInfo
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.PlayingTrackListener
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.AlertDialog2
import com.aldenor.android.bach.common.widget.TabItemView
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.search.adapter.SearchPagerAdapter
import com.aldenor.android.bach.search.list.AlbumSearchList
import com.aldenor.android.bach.search.list.ArtistListPage
import com.aldenor.android.bach.search.list.ArtistSearchList
import com.aldenor.android.bach.search.list.PlaylistPageView
import com.aldenor.android.bach.search.list.SearchInputView
import com.aldenor.android.bach.search.list.SongSearchList
import com.aldenor.android.bach.search.list.TrackListPage
import com.aldenor.android.bach.search.model.AllResult
import com.aldenor.android.common.arch.ListResource
import com.aldenor.android.common.arch.Resource
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.SceneState
import com.bytedance.common.utility.Logger
import com.ss.android.messagebus.Subscriber

class SearchFragment : BaseFragment2(PageRegistry.searchPage) {

    /**
     * Values for contentState; switchContentState maps each one to a set of visible views.
     */
    companion object {
        const val STATE_KEYWORD = 0
        const val STATE_CONTENT = 1
        const val STATE_SUGGESTION = 2
    }

    private lateinit var keywordEditText: EditText
    private lateinit var cancelButton: TextView
    private lateinit var tabWidget: TabLayout
    private lateinit var pageView: ViewPager
    private lateinit var divider: View

    /**
     * Each page field stays null until the pager factory creates that page, so observers,
     * clearAdapters and refreshContent reach it only through safe calls and skip pages not built
     * yet.
     */
    private var allView: SongSearchList? = null

    private var artistView: ArtistSearchList? = null
    private var albumView: AlbumSearchList? = null
    private var playlistView: PlaylistPageView? = null
    private var userView: ArtistListPage? = null
    private var trackView: TrackListPage? = null

    private lateinit var historyList: RecyclerView
    private lateinit var suggestionList: RecyclerView

    private lateinit var searchView: SearchInputView
    private lateinit var viewModel: SearchViewModel

    /**
     * Assigned in onViewCreated; onSearchSubmit uses it when no current tab type is available.
     */
    private lateinit var defaultType: GroupType

    /**
     * Lets onVisibleStarted request keyboard focus only on the first time the fragment becomes
     * visible.
     */
    private var shouldRequestFocus = true
    /**
     * Starts at -1, matching no state, so the first switchContentState call always applies its
     * visibility changes.
     */
    private var contentState = -1
    private val callback = SearchCallback()
    /**
     * setScene runs before super.onCreate, and the view model then receives the resulting scene
     * state. The event bus registration here pairs with the unregister in onDestroy, so it spans
     * the fragment's lifetime rather than its view's.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setScene("", GroupType.None, PageType.List)
        super.onCreate(savedInstanceState)
        setContentResId(R.layout.fragment_new_search)
        viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        viewModel.applySceneState(getCurrentState())
        EventBusHelper.register(this)
    }

    /**
     * Logs the visible time, and clearing focus keeps the search box from holding focus while the
     * screen is hidden.
     */
    override fun onVisibleStopped(time: Long) {
        super.onVisibleStopped(time)
        getEventLog().logStayTime(time)
        keywordEditText.clearFocus()
    }

    /**
     * Wires the views, pager, tabs, observers and initial query. This must run before any callback
     * below, since they all touch the lateinit views set here.
     */
    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        searchView = SearchInputView(context!!, contentView, this)
        historyList = contentView.findViewById(R.id.lvSectionList)
        suggestionList = contentView.findViewById(R.id.rlSuggestion)

        divider = contentView.findViewById(R.id.divider)
        cancelButton = contentView.findViewById(R.id.tvCancelSearch)
        keywordEditText = contentView.findViewById(R.id.etSearchBox)
        bindFocusListener(keywordEditText)
        tabWidget = contentView.findViewById(R.id.tabs)
        pageView = contentView.findViewById(R.id.viewpager)
        // With autoRefresh true the TabLayout rebuilds its tabs when the adapter below is set, so
        // tab index i matches types[i] in the loop that follows.
        tabWidget.setupWithViewPager(pageView, true)

        val state = getCurrentState()

        // One handler instance serves every page. It is cast to each page's own listener interface
        // in the factory, so it has to implement all of them.
        val adapterListener = SearchActionHandler(viewModel, state, this)
        defaultType = GroupType.All
        // Array order sets the tab order. Index 0 (All) is the tab selected below, and it is the
        // page performSearch jumps to.
        val types = arrayOf(GroupType.All,
            GroupType.Track, GroupType.Artist, GroupType.Album, GroupType.Playlist, GroupType.User)
        pageView.adapter = SearchPagerAdapter(types, object : SearchPagerAdapter.PageViewFactory {
            override fun createView(group: ViewGroup?, type: GroupType): View {
                return when (type) {
                    GroupType.Artist -> {
                        artistView = ArtistSearchList(adapterListener as ArtistSearchList.ArtistListListener, context!!, group!!)
                        artistView!!.pageView
                    }
                    GroupType.Album -> {
                        albumView = AlbumSearchList(adapterListener as AlbumSearchList.AlbumListListener, context!!, group!!)
                        albumView!!.pageView
                    }
                    GroupType.Playlist -> {
                        playlistView = PlaylistPageView(adapterListener as PlaylistPageView.PlaylistListener, context!!, group!!)
                        playlistView!!.pageView
                    }
                    GroupType.User -> {
                        userView = ArtistListPage(adapterListener as ArtistListPage.ArtistPageListener, context!!, group!!)
                        userView!!.pageView
                    }
                    GroupType.Track -> {
                        trackView = TrackListPage(adapterListener as TrackListPage.TrackPageListener, context!!, group!!, true)
                        trackView!!.pageView
                    }
                    else -> {
                        allView = SongSearchList(adapterListener as SongSearchList.SongListListener, context!!, group!!)
                        allView!!.pageView
                    }
                }
            }
        })

        // Gives each tab a TabItemView whose tag holds its GroupType. TabPageListener and
        // onSearchQuery read that tag back to learn which group a tab shows.
        for (index in types.indices) {
            val type = types[index]
            val tabLayout = tabWidget.getTabAt(index)
            val tabItemView = TabItemView(context!!)
            tabLayout?.customView = tabItemView
            tabItemView.tag = type
            // Stays 0 for any type without a title, and the check below then leaves the tab text
            // unset.
            var title = 0
            when (type) {
                GroupType.All -> title = R.string.tab_all
                GroupType.Track -> title = R.string.tab_song
                GroupType.Playlist -> title = R.string.tab_playlist
                GroupType.Album -> title = R.string.tab_album
                GroupType.User -> title = R.string.tab_user
                GroupType.Artist -> title = R.string.tab_artist
                else -> {
                }
            }
            if (title > 0) {
                tabItemView.setText(title)
            }
        }
        val tabPageListener = TabPageListener()
        tabWidget.addOnTabSelectedListener(tabPageListener)
        pageView.addOnPageChangeListener(tabPageListener)

        // Any selection callback fired here reaches refreshContent while contentState is still -1,
        // so it starts no search.
        tabWidget.getTabAt(0)?.select()

        switchContentState(STATE_KEYWORD)
        searchView.listener = callback
        // Hides the keyboard before popping this fragment off the stack.
        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@SearchFragment.toggleKeyboard(keywordEditText, true)
                postPopChild()
            }
        })

        // Every list observer below follows one rule: a null resource means a request is in flight
        // and the page shows loading, otherwise its data, error code and loaded flag go to the
        // page.
        viewModel.albumLiveData.observe(viewLifecycleOwner, object : Observer<ListResource<Album>> {
            override fun onChanged(resource: ListResource<Album>?) {
                if (resource != null) {
                    albumView?.showResult(resource.data as MutableList<Album>, resource.errorCode, resource.loaded, false)
                } else {
                    albumView?.showLoading()
                }
            }
        })
        viewModel.artistLiveData.observe(viewLifecycleOwner, object : Observer<ListResource<ArtistEntity>> {
            override fun onChanged(resource: ListResource<ArtistEntity>?) {
                if (resource != null) {
                    artistView?.showResult(resource.data as MutableList<ArtistEntity>, resource.errorCode, resource.loaded, false)
                } else {
                    artistView?.showLoading()
                }
            }
        })
        viewModel.playlistLiveData.observe(viewLifecycleOwner, object : Observer<ListResource<PlaylistEntity>> {
            override fun onChanged(resource: ListResource<PlaylistEntity>?) {
                if (resource != null) {
                    playlistView?.showData(resource.data as MutableList<PlaylistEntity>, resource.errorCode, resource.loaded, false)
                } else {
                    playlistView?.showLoading()
                }
            }
        })
        viewModel.userLiveData.observe(viewLifecycleOwner, object : Observer<ListResource<User>> {
            override fun onChanged(resource: ListResource<User>?) {
                if (resource != null) {
                    userView?.onArtistsLoaded(resource.data as MutableList<User>, resource.errorCode, resource.loaded, false)
                } else {
                    userView?.showLoading()
                }
            }
        })
        viewModel.trackLiveData.observe(viewLifecycleOwner, object : Observer<ListResource<Track>> {
            override fun onChanged(resource: ListResource<Track>?) {
                // After track results are shown, the fragment registers again as a sticky
                // subscriber, as the All observer does below. onPlayerEvent then updates the
                // playing row.
                if (resource != null) {
                    trackView?.onTracksLoaded(resource.data, resource.errorCode, resource.loaded, false)
                    EventBusHelper.registerSticky(this@SearchFragment)
                } else {
                    trackView?.showLoading()
                }
            }
        })

        // Related artists go only to the track page and are dropped while it has not been created.
        viewModel.relatedArtistsLiveData.observe(viewLifecycleOwner, object : Observer<List<ArtistEntity>>{
            override fun onChanged(artists: List<ArtistEntity>?) {
                if(artists!=null){
                    trackView?.let {
                        it.setArtists(artists)
                    }
                }
            }
        })

        viewModel.searchResultLiveData.observe(viewLifecycleOwner, object : Observer<Resource<AllResult>> {
            override fun onChanged(resource: Resource<AllResult>?) {
                if (resource != null) {
                    allView?.showResult(resource.data, resource.errorCode)
                    EventBusHelper.registerSticky(this@SearchFragment)
                } else {
                    allView?.showLoading()
                }
            }
        })

        // searchKeywordsLiveData replaces the shown history, while historyKeywordsLiveData below
        // removes entries from it.
        viewModel.searchKeywordsLiveData.observe(viewLifecycleOwner, object : Observer<List<String>> {
            override fun onChanged(keywords: List<String>?) {
                if (keywords != null)
                    searchView.showHistory(keywords)
            }
        })

        viewModel.historyKeywordsLiveData.observe(viewLifecycleOwner, object : Observer<List<String>> {
            override fun onChanged(keywords: List<String>?) {
                if (keywords != null)
                    searchView.removeHistory(keywords)
            }
        })

        // The pair carries the keyword the suggestions were fetched for (first) together with the
        // suggestions themselves (second).
        viewModel.sugInfoLiveData.observe(viewLifecycleOwner, object : Observer<Pair<String, List<SugInfo>>> {
            override fun onChanged(pair: Pair<String, List<SugInfo>>?) {
                if (pair != null)
                    searchView.putSuggestions(pair.first, pair.second)
            }
        })

        // A non-empty "query" argument opens the screen straight into results for the All group.
        // Otherwise the keyword state set above stays.
        val arNero = arguments
        var query = ""
        if (arNero != null) {
            query = arNero.getString("query", "")!!
        }

        if (!TextUtils.isEmpty(query)) {
            searchView.setKeyword(query)
            Logger.debug(logTag, "default open search key, " + query)
            performSearch(query, GroupType.All, SearchToListEnterMethodEnum.open)
        }
    }

    /**
     * Same handling as the initial argument when the fragment is reused with new arguments, so a
     * fresh query replaces the current results.
     */
    override fun onNewArguments(args: Bundle, state: SceneState?) {
        super.onNewArguments(args, state)
        var query = args.getString("query", "")
        Logger.debug(logTag, "default reopen search key, " + query)
        if (!TextUtils.isEmpty(query)) {
            searchView.setKeyword(query)
            performSearch(query, GroupType.All, SearchToListEnterMethodEnum.open)
        }
    }

    /**
     * Order matters: the content layout is shown and every created page is set to loading before
     * the view model is reset, the pager moves to the first page, and the search runs last. The
     * returned string is whatever search id viewModel.search produces.
     */
    private fun performSearch(query: String, type: GroupType, stleme: SearchToListEnterMethodEnum): String {
        switchContentState(STATE_CONTENT)
        clearAdapters()
        viewModel.resetSearch()
        pageView.currentItem = 0
        keywordEditText.clearFocus()
        return viewModel.search(query, type, false, stleme)
    }

    override fun onVisibleStarted(time: Long) {
        super.onVisibleStarted(time)
        if (shouldRequestFocus) {
            keywordEditText.requestFocus()
        }
        shouldRequestFocus = false
    }

    /**
     * Repeating the current state does nothing. For example, STATE_SUGGESTION hides history, tabs,
     * pager and divider and shows only suggestionList. A value outside the three constants updates
     * contentState but changes no visibility.
     */
    fun switchContentState(type: Int) {
        if (this.contentState != type) {
            this.contentState = type
            if (type == STATE_KEYWORD) {
                historyList.visibility = View.VISIBLE
                tabWidget.visibility = View.GONE
                pageView.visibility = View.GONE
                divider.visibility = View.GONE
                suggestionList.visibility = View.GONE
            } else if (type == STATE_CONTENT) {
                historyList.visibility = View.GONE
                tabWidget.visibility = View.VISIBLE
                pageView.visibility = View.VISIBLE
                divider.visibility = View.VISIBLE
                suggestionList.visibility = View.GONE
            } else if (type == STATE_SUGGESTION) {
                historyList.visibility = View.GONE
                tabWidget.visibility = View.GONE
                pageView.visibility = View.GONE
                divider.visibility = View.GONE
                suggestionList.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs only while results are shown. It reads the selected page's state (null if that page was
     * never created) and the query the view model last ran for that group. For example, if the
     * keyword is "bach" and the Track group last ran "mozart", the two strings differ and the
     * Track group is searched again with the third argument true.
     */
    fun refreshContent(type: GroupType, stleme: SearchToListEnterMethodEnum) {
        if (contentState == STATE_CONTENT) {
            val query = searchView.keyword
            var oldState: Int? = null
            when (type) {
                GroupType.Track -> oldState = trackView?.state
                GroupType.Artist -> oldState = artistView?.state
                GroupType.Album -> oldState = albumView?.state
                GroupType.Playlist -> oldState = playlistView?.state
                GroupType.User -> oldState = userView?.state
                else -> oldState = allView?.state
            }

            // Holds the last query string for this group, not a GroupType.
            val groupType = viewModel.getGroupQuery(type)
            // Search again when the page is in state 2 or its last query differs from the current keyword
            if (oldState == 2 || groupType != query) {
                viewModel.search(query, type, true, stleme)
            }
        }
    }

    /**
     * Passes the All group's query, the current search id and the name of the tab the user came
     * from to the destination of action_to_all.
     */
    fun navigateToAll(curTabType: GroupType) {
        val keyword = viewModel.getGroupQuery(GroupType.All)
        val searchId = viewModel.searchId
        val arg = Bundle()
        arg.putString("search_key_query", keyword)
        arg.putString("search_key_search_id", searchId)
        arg.putString("search_key_content_type", curTabType.name)
        navigate(R.id.action_to_all, arg)
    }

    /**
     * Puts each created page except the All page into its loading state. The All page changes only
     * through searchResultLiveData.
     */
    private fun clearAdapters() {
        albumView?.showLoading()
        trackView?.showLoading()
        playlistView?.showLoading()
        userView?.showLoading()
        artistView?.showLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * Acts only while the All or Track tab is current. Stopped, error and paused states clear the
     * track's playing mark, and playing or start states set it. Any other state is ignored.
     */
    @Subscriber
    private fun onPlayerEvent(playerEvent: PlayerEvent) {
        val listener: PlayingTrackListener?
        when (currentType) {
            GroupType.All -> listener = allView?.asSelectable()
            GroupType.Track -> listener = trackView?.getAdapter()
            else -> return
        }
        when (playerEvent.playState) {
            PlayerController.PlaybackState.PLAYBACK_STATE_STOPPED, PlayerController.PlaybackState.PLAYBACK_STATE_ERROR, PlayerController.PlaybackState.PLAYBACK_STATE_PAUSED -> listener?.onTrackStopped(playerEvent.trackInfo.getTrackId())
            PlayerController.PlaybackState.PLAYBACK_STATE_PLAYING, PlayerController.PlaybackState.PLAYBACK_STATE_START -> listener?.onTrackPlaying(playerEvent.trackInfo.getTrackId())
        }
    }

    /**
     * Updated at the end of onTabSelected, after refreshContent, so during that call it still
     * holds the previous tab's type.
     */
    private var currentType = GroupType.All

    /**
     * Tracks whether a tab change came from swiping or tapping, for the enter-method value logged
     * with the search. onPageSelected clears slideMode, and a drag (state 1,
     * ViewPager.SCROLL_STATE_DRAGGING) sets it back only while it is cleared. onTabSelected reads
     * it and then resets it to true.
     */
    inner class TabPageListener : TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

        private var slideMode = true;

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // The nullable cast lets a tab without a custom view pass through with no effect.
            val item = tab?.customView as TabItemView?
            if (item != null) {
                item.isSelected = true
                val type = item.tag as GroupType
                viewModel.currentGroupType = type
                // slide is reported when slideMode is set, click otherwise. Resetting it right
                // after makes each value apply to one selection only.
                val method = if (slideMode) SearchToListEnterMethodEnum.slide else SearchToListEnterMethodEnum.click
                slideMode = true
                this@SearchFragment.refreshContent(type, method)
                currentType = type
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            val item: TabItemView = tab?.customView as TabItemView
            item.isSelected = false
        }

        /**
         * Reselecting a tab only resyncs the view model's group type and never triggers a refresh.
         */
        override fun onTabReselected(tab: TabLayout.Tab?) {
            val tag = tab?.customView?.tag as GroupType?
            if (tag != null) {
                viewModel.currentGroupType = tag
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            if (!slideMode) slideMode = state == 1
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            slideMode = false
        }
    }

    /**
     * Serves two roles: it is the button listener for the clear-history dialog built in
     * onInputCleared, and the listener for the search input view.
     */
    private inner class SearchCallback : DialogInterface.OnClickListener, SearchInputView.SearchInputListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Only the positive button clears the stored keywords and empties the shown history.
            // Either button closes the dialog.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                viewModel.clearSearchKeywords()
                searchView.showHistory(emptyList())
            }
            dialog?.dismiss()
        }

        /**
         * Selects the tab whose tag equals the requested type, then searches with that tab's type.
         * For example, Album selects tab 3 and searches Album, while a type no tab carries selects
         * tab 0 and searches All. The requested type is used only when the chosen tab has no tag.
         */
        override fun onSearchQuery(query: String, type: GroupType): String {
            clearAdapters()
            viewModel.resetSearch()
            // Falls back to the first tab when no tab matches the type
            var tabLayout = tabWidget.getTabAt(0)
            for (idx in 0 until tabWidget.tabCount) {
                val tab = tabWidget.getTabAt(idx)
                val tag = tab?.customView?.tag
                // The is-check makes sure only a tag that is a GroupType is compared with the
                // requested type.
                if (tag is GroupType && tag as GroupType? == type) {
                    tabLayout = tab
                    break
                }
            }
            var spec = tabLayout?.customView?.tag as GroupType?
            spec = spec ?: type
            tabLayout?.select()
            toggleKeyboard(keywordEditText, true)
            switchContentState(STATE_CONTENT)
            return viewModel.search(query, spec, false, SearchToListEnterMethodEnum.click)
        }

        /**
         * Each keystroke asks for suggestions. They come back through sugInfoLiveData paired with
         * the keyword they belong to.
         */
        override fun onQueryChanged(keyword: String) {
            viewModel.fetchSugInfo(keyword)
        }

        /**
         * The confirmation dialog is shown only while the fragment is attached to an activity. Its
         * buttons are handled by onClick above.
         */
        override fun onInputCleared() {
            activity?.let {
                val builder = AlertDialog2.AlertDialogBuilder(it)
                builder.setMessage(R.string.alert_clear_history)
                builder.setPositiveButton(R.string.action_ok, this)
                builder.setNegativeButton(R.string.action_cancel, this)
                builder.show()
            }
        }

        /**
         * An empty or null keyword shows a toast and returns an empty search id without searching.
         * Otherwise the search runs through performSearch with the current tab's type.
         */
        override fun onSearchSubmit(keyword: String?, type: GroupType?): String {
            val searchId: String
            if (TextUtils.isEmpty(keyword)) {
                ToastUtil.showMessageRes(R.string.alert_search_empty)
                searchId = ""
            } else {
                searchId = performSearch(keyword!!, currentType ?: defaultType, SearchToListEnterMethodEnum.click)
            }
            return searchId
        }
    }
}
