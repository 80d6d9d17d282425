/*
 * Collections page built from a TabLayout linked to a ViewPager. The presenter supplies the group
 * types, the last chosen tab and the pager adapter. setupTabs selects the restored page, registers
 * one listener object for both tab and page events, then gives each tab an AnimateTabView tagged
 * with its GroupType. On every tab selection the listener logs an enter event labelled "slide" or
 * "click" and tells the presenter which group is now shown. The tab callbacks cast each custom
 * view to AnimateTabView and read its tag, so they rely on setupTabs having set those views.
 */
package com.aldenor.android.bach.mymusic

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.datalog.datalogevents.enter.EnterCollectionsListEvent
import com.aldenor.android.bach.common.widget.AnimateTabView
import com.aldenor.android.common.arch.MvpPresenter
import com.aldenor.android.common.router.GroupType

open class CollectFragment : BaseFragment<CollectPresenter>(PageRegistry.myCollectionPage) {
    private lateinit var tabWidget: TabLayout
    private lateinit var pageView: ViewPager

    private val tabListener = object : TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
        // Chooses the "slide" or "click" label in the log. onPageSelected clears it,
        // onPageScrollStateChanged sets it again only when a drag starts while it is cleared, and
        // onTabSelected resets it to true after reading it. The label therefore depends on the
        // order in which these callbacks arrive.
        private var isSlide: Boolean = true
        override fun onTabReselected(tab: TabLayout.Tab?) {
            // A reselect goes through the same path, so it also logs an event and calls selectTab.
            onTabSelected(tab)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            val tabItemView = tab?.customView as AnimateTabView
            tabItemView.isSelected = false
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            val tabItemView = tab?.customView as AnimateTabView
            tabItemView.isSelected = true
            val groupType = tabItemView.tag as GroupType

            val action = if (isSlide) {"slide"} else {"click"}

            isSlide = true
            getEventLog().logData(EnterCollectionsListEvent(action, groupType.name))

            collectPresenter.selectTab(groupType)
        }

        override fun onPageScrollStateChanged(state: Int) {
            if (!isSlide) {
                isSlide = state == ViewPager.SCROLL_STATE_DRAGGING
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            isSlide = false
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mymusic_collect
    }

    private val collectPresenter: CollectPresenter
        get() = presenter

    /**
     * Open so that a subclass can supply a different presenter; createPresenter only delegates to
     * it.
     */
    protected open fun newPresenter(context: Context): CollectPresenter = CollectPresenter(context, this)

    override fun createPresenter(context: Context): CollectPresenter {
        return newPresenter(context)
    }

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        // If the fragment is not attached to an activity, the click does nothing.
        contentView.findViewById<View>(R.id.ivBack).setOnClickListener { _ -> activity?.onBackPressed() }
        setupTabs(contentView, savedInstanceState)
    }

    private fun setupTabs(contentView: View, savedInstanceState: Bundle?) {
        val fragment = collectPresenter
        val groupTypes: Array<GroupType> = fragment.groupTypes
        val groupType: GroupType? = fragment.lastCollectTab
        // The last matching index wins. If lastCollectTab is null or missing from groupTypes, the
        // first tab is used. For example, with Track, Playlist, Album and Album stored, selectIdx
        // is 2.
        var selectIdx = 0
        for (idx in groupTypes.indices) {
            if (groupTypes[idx] == groupType) {
                selectIdx = idx
            }
        }

        tabWidget = contentView.findViewById(R.id.tabs)
        pageView = contentView.findViewById(R.id.viewpager)

        pageView.adapter = fragment.adapter
        // The tabs are built from the adapter's pages, so the loop below assumes those pages come
        // in the same order as groupTypes.
        tabWidget.setupWithViewPager(pageView, true)

        // The page is set before the listener is added, so this move produces no log event.
        pageView.currentItem = selectIdx
        tabWidget.addOnTabSelectedListener(tabListener)
        pageView.addOnPageChangeListener(tabListener)

        groupTypes.forEachIndexed { index, type ->
                tabWidget.getTabAt(index)?.let { tab ->
                    var nameResId = 0
                    tab.customView = AnimateTabView(context!!).apply {
                        tag = type
                        nameResId = when (type) {
                            GroupType.Track  -> R.string.tab_song
                            GroupType.Playlist -> R.string.tab_playlist
                            GroupType.Album -> R.string.tab_album
                            GroupType.User -> R.string.tab_user
                            GroupType.Artist -> R.string.tab_artist
                            // NOTE: that's the empty title
                            else -> 0
                        }
                        // Types outside the listed ones map to 0 and keep an empty title.
                        if (nameResId > 0) {
                            setText(nameResId)
                        }
                    }
                    // The custom view is set before select() is called, so the listener finds an
                    // AnimateTabView. Whether this counts as a select or a reselect, it ends in
                    // onTabSelected, which marks the view and informs the presenter.
                    if (index == selectIdx) {
                        tab.select()
                    }
                }
        }
    }

    fun onLoadData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
