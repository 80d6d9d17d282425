/*
 * Runs a user profile screen: a collapsing header with avatar and name, a tab strip over a
 * ViewPager of content pages, and pull-to-refresh. The pager adapter builds pages lazily through
 * the factory below and records them in adapterMap, which is how updatePlaylists reaches the
 * playlist page. Pull-to-refresh and every tab selection call presenter.refresh(). Results come
 * back in through showUser, updatePlaylists and finishRefresh. Those three touch lateinit views,
 * so initView must have run before any of them is called.
 */
package com.aldenor.android.bach.user.profile

import android.content.Context
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.widget.TabItemView
import com.aldenor.android.bach.search.adapter.SearchPagerAdapter
import com.aldenor.android.bach.search.list.AlbumSearchList
import com.aldenor.android.bach.search.list.ArtistListPage
import com.aldenor.android.bach.search.list.ArtistSearchList
import com.aldenor.android.bach.search.list.BasePageView
import com.aldenor.android.bach.search.list.TrackListPage
import com.aldenor.android.bach.user.profile.section.PlaylistSection
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpPresenter
import com.aldenor.android.common.image.AsyncImageView
import com.aldenor.android.common.router.GroupType
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class UserFragment : BaseFragment<UserProfilePresenter>(PageRegistry.userPage), AppBarLayout.OnOffsetChangedListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_user
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Lets this fragment take part in the options menu callbacks.
        setHasOptionsMenu(true)
        return view
    }

    /**
     * Only delegates, so each call builds a new UserProfilePresenter rather than returning the
     * existing presenter.
     */
    fun createViewModel(context: Context): MvpPresenter<*> {
        return createPresenter(context)
    }

    override fun createPresenter(context: Context): UserProfilePresenter {
        return UserProfilePresenter(context, this)
    }

    /**
     * These view fields are assigned in initView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var profileView: View
    private lateinit var profileBarView: View
    private lateinit var avatarView: AsyncImageView
    private lateinit var nameView: TextView
    private lateinit var refreshLayout: SmartRefreshLayout

    /**
     * The order here fixes tab and page indices; with only Playlist listed, there is a single tab
     * at index 0.
     */
    private val groupTypes = arrayOf(GroupType.Playlist)

    /**
     * An entry appears only once the pager asks the factory for that page, and creating the same
     * type again replaces it.
     */
    private val adapterMap = hashMapOf<GroupType, BasePageView<*>>()
    private val contentAdapter = SearchPagerAdapter(groupTypes, object : SearchPagerAdapter.PageViewFactory {

        override fun createView(group: ViewGroup?, contentType: GroupType): View {
            val pageView = when (contentType) {
                // Each branch casts presenter to that page's listener interface, so the presenter
                // must implement the interface for every type in groupTypes, or the cast throws;
                // context!! and group!! throw if either is null.
                GroupType.Track -> TrackListPage(presenter as TrackListPage.TrackPageListener, context!!, group!!)
                GroupType.User -> ArtistListPage(presenter as ArtistListPage.ArtistPageListener, context!!, group!!)
                GroupType.Album -> AlbumSearchList(presenter as AlbumSearchList.AlbumListListener, context!!, group!!)
                GroupType.Playlist -> PlaylistSection(presenter as PlaylistSection.PlaylistListener, context!!, group!!)
                GroupType.Artist -> ArtistSearchList(presenter as ArtistSearchList.ArtistListListener, context!!, group!!)
                else -> ArtistListPage(presenter as ArtistListPage.ArtistPageListener, context!!, group!!)
            }
            // The page's own refresh is turned off; pull-to-refresh comes from the fragment's
            // refreshLayout, which calls presenter.refresh().
            pageView.setRefreshEnabled(false)
            adapterMap[contentType] = pageView

            return pageView.pageView
        }
    })

    /**
     * Overwritten with the selected tab's type in onTabSelected.
     */
    private var currentGroupType = GroupType.Track

    override fun initView(contentView: View, bundle: Bundle?) {
        tabLayout = contentView.findViewById(R.id.tlPageTitle) as TabLayout
        contentView.findViewById<View>(R.id.ivBack).setOnClickListener { postPopChild() }
        (contentView.findViewById<View>(R.id.appbar) as AppBarLayout).addOnOffsetChangedListener(this)

        viewPager = contentView.findViewById<ViewPager>(R.id.vpContent)
        profileView = contentView.findViewById<View>(R.id.clProfile)
        profileBarView = contentView.findViewById<View>(R.id.llProfileBar)
        avatarView = contentView.findViewById<View>(R.id.ivCover) as AsyncImageView
        nameView = contentView.findViewById(R.id.tvName) as TextView
        refreshLayout = contentView.findViewById(R.id.srfContent) as SmartRefreshLayout
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {

            override fun onRefresh(it: RefreshLayout) {
                presenter.refresh()
            }
        })
        // The adapter is set before setupWithViewPager so that one tab exists per page; the loop
        // below relies on getTabAt(i) matching groupTypes[i].
        viewPager.adapter = contentAdapter
        viewPager.currentItem = 0
        tabLayout.setupWithViewPager(viewPager, true)

        for (i in groupTypes.indices) {
            val type = groupTypes[i]
            val tab = tabLayout.getTabAt(i)
            val tabView = TabItemView(context!!)

            tab?.customView = tabView
            // The tag carries the GroupType that onTabSelected reads back into currentGroupType.
            tabView.setTag(type)
            val titleId: Int = when (type) {
                GroupType.Track -> R.string.tab_song
                GroupType.Album -> R.string.tab_album
                GroupType.Artist -> R.string.tab_artist
                GroupType.Playlist -> R.string.tab_playlist
                GroupType.User -> R.string.tab_user
                else -> 0
            }
            // Types with no title string map to 0 and keep the tab's default text.
            if (titleId > 0) {
                tabView.setText(titleId)
            }
        }

        // One object listens to both the tab strip and the pager.
        val tabListener = UserFragmentTabListener()
        tabLayout.addOnTabSelectedListener(tabListener)
        viewPager.addOnPageChangeListener(tabListener)

        // Tab 0 is usually already selected after setupWithViewPager, so select() fires
        // onTabReselected, which forwards to onTabSelected. Either path marks the tab view
        // selected and calls presenter.refresh(), which starts the first load.
        val currentTab = tabLayout.getTabAt(viewPager.currentItem)
        currentTab?.select()
    }

    fun updatePlaylists(data: List<PlaylistEntity>, error: ErrorCode) {
        // If the playlist page has not been created yet, the data is dropped.
        val playlistSection = adapterMap[GroupType.Playlist] as PlaylistSection? ?: return
        // Success with no playlists hides the tab strip but keeps its space (INVISIBLE). An error
        // with empty data still shows it, so the page can show the error.
        if (error == ErrorCode.success() && data.isNullOrEmpty()) {
            tabLayout.visibility = View.INVISIBLE
        } else {
            tabLayout.visibility = View.VISIBLE
        }
        playlistSection?.updatePlaylists(data, error, false, false)
    }

    /**
     * Also ends any pull-to-refresh. The same avatar and name go to both the expanded header and
     * the collapsed profile bar.
     */
    fun showUser(user: User) {
        refreshLayout.finishRefresh()
        avatarView.setUrl(user.avatarUrl.getImgUrl())
        nameView.text = user.nickname
        profileBarView.findViewById<AsyncImageView>(R.id.ivCoverPlaceHolder).setUrl(user.avatarUrl.getImgUrl())
        profileBarView.findViewById<TextView>(R.id.tvNamePlaceHolder).text = user.nickname
    }

    fun finishRefresh() {
        refreshLayout.finishRefresh()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // The offset is 0 when fully expanded and -totalScrollRange when fully collapsed. With a
        // range of 600 and a tab height of 100, an offset of -501 gives 501 > 500, so the bar
        // shows; at -500 it stays hidden.
        val abs = Math.abs(verticalOffset)
        val totalScrollRange = appBarLayout.totalScrollRange
        if (abs > totalScrollRange - tabLayout.height) {
            profileBarView.visibility = View.VISIBLE
        } else {
            profileBarView.visibility = View.INVISIBLE
        }
    }

    inner class UserFragmentTabListener : TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

        /**
         * Starts true, becomes false on onPageSelected, and turns true again only when a drag
         * starts.
         */
        private var isUserScroll = true

        override fun onTabReselected(tab: TabLayout.Tab?) {
            // Tapping the current tab is handled as a new selection, so it refreshes again.
            onTabSelected(tab)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            val tabView = tab?.customView as TabItemView? ?: return
            tabView.setSelected(false)
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            val tabView = tab?.customView as TabItemView? ?: return

            tabView.setSelected(true)
            // Throws if the tag is not a GroupType; initView tags every tab with one.
            currentGroupType = tabView.getTag() as GroupType
            presenter.refresh()
        }

        override fun onPageScrollStateChanged(state: Int) {
            if (!isUserScroll) {
                isUserScroll = state == ViewPager.SCROLL_STATE_DRAGGING
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            isUserScroll = false
        }
    }
}
