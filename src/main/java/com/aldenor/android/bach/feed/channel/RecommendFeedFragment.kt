/*
 * Shows a channel's recommended feed as a two-column grid under a collapsing app bar, with
 * pull-to-refresh and load-more. Pull gestures and item events go to RecommendFeedPresenter, which
 * calls back into showFeedItems, bindChannel and finishRefresh. The adapter is built in
 * createPresenter and attached to the list in initView, so createPresenter must run first. While
 * the list is pulled, a pull header enlarges the cover image. The app bar offset decides when the
 * compact title bar appears.
 */
package com.aldenor.android.bach.feed.channel

import android.content.Context
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.datalog.DataLogImpressionManager
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.services.ThreadPoolHolder
import com.aldenor.android.bach.common.widget.DividerDecoration
import com.aldenor.android.bach.common.widget.refresh.ChannelRefreshHeader as PullController
import com.aldenor.android.bach.feed.adapter.FeedAdapter
import com.aldenor.android.bach.feed.decoration.GridSpacingItemDecoration
import com.aldenor.android.common.BaseInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.fragment_feed_recommended.*
import java.util.Random

class RecommendFeedFragment : BaseFragment<RecommendFeedPresenter>(PageRegistry.channelPage), AppBarLayout.OnOffsetChangedListener {
    private lateinit var mFeedView: RecyclerView
    private lateinit var gridSpacingItemDecoration: GridSpacingItemDecoration
    private lateinit var feedAdapter: FeedAdapter
    private lateinit var mRefreshView: SmartRefreshLayout
    private var pullController: PullController? = null
    private lateinit var ivMask: ImageView

    /**
     * Creates the adapter as well as the presenter. feedAdapter is lateinit and assigned only
     * here, and initListeners reads it, so this must run before initView.
     */
    override fun createPresenter(context: Context): RecommendFeedPresenter {
        feedAdapter = FeedAdapter(context, true)
        return RecommendFeedPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_feed_recommended
    }

    /**
     * Finds the list, refresh container and mask, and registers for app bar offsets before the
     * listeners that use these views are wired.
     */
    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        mFeedView = contentView.findViewById(R.id.lvRecommendList)
        mRefreshView = contentView.findViewById(R.id.ptrRecommendListContainer)
        ivMask = contentView.findViewById(R.id.ivMask)
        appbar.addOnOffsetChangedListener(this)
        initListeners()
    }

    private fun initListeners() {
        // Both gestures make the same presenter call: true for pull-to-refresh and false for
        // loading the next page.
        mRefreshView.setOnRefreshListener { presenter.setRefreshing(true) }
        mRefreshView.setOnLoadMoreListener { presenter.setRefreshing(false) }
        ivBack.setOnClickListener { activity?.onBackPressed() }
        btnPlayAll.setOnClickListener {
            playRandomItem()
        }
        feedChannelFloatingPlayAll.setOnClickListener {
            playRandomItem()
        }
        pullController = PullController(context!!, mRefreshView, object : PullController.OnPullListener {
            override fun onPull(isPullDown: Boolean, percent: Float) {
                // The callback can arrive after the fragment is detached or its cover view is
                // gone, so both are checked before scaling. The cover grows by a third of the pull
                // fraction and the mask by all of it: at percent 0.6 the cover is 1.2x and the
                // mask 1.6x tall.
                if (isNotAdded()) return
                ivCover ?: return
                ivCover.scaleX = 1 + percent / 3
                ivCover.scaleY = 1 + percent / 3
                ivMask.scaleY = 1 + percent
            }
        })
        pullController?.let { mRefreshView.setRefreshHeader(it) }
        // Two columns, and SingleSpanLookup gives every cell one span, so each row holds two items
        // and none is full-width.
        val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        layoutManager.spanSizeLookup = SingleSpanLookup()
        mFeedView.layoutManager = layoutManager
        // Converts 10dp to pixels for the grid gaps, for example 30px at a display density of 3.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context!!.resources.displayMetrics).toInt()
        mFeedView.removeItemDecoration(DividerDecoration(context!!))
        gridSpacingItemDecoration = GridSpacingItemDecoration(margin)
        gridSpacingItemDecoration.setIncludeTopEdge(false)
        gridSpacingItemDecoration.setIncludeBottomEdge(true)
        mFeedView.addItemDecoration(gridSpacingItemDecoration)
        mFeedView.adapter = feedAdapter
        // Item events from the adapter go to the same presenter that handles refresh and
        // load-more.
        feedAdapter.setListener(presenter)
        gridSpacingItemDecoration.setHasHeader(false)
    }

    /**
     * Picks a uniformly random position and asks the presenter to select it, passing true for an
     * album and false for a playlist. Other item types and an empty list do nothing.
     * nextInt(itemCount) already returns a value in 0 until itemCount, so the range check always
     * passes.
     */
    private fun playRandomItem() {
        if (feedAdapter.getItems().isNotEmpty()) {
            val itemCount = feedAdapter.itemCount
            val index = Random().nextInt(itemCount)
            if (index in 0 until itemCount) {
                val item = feedAdapter.getItem(index)
                if (item is AlbumInfo) {
                    presenter.setTargetSelected(item.id, true)
                } else if (item is PlaylistInfo) {
                    presenter.setTargetSelected(item.id, false)
                }
            }
        }
    }

    private class SingleSpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return 1
        }
    }

    fun finishRefresh() {
        mRefreshView.g()
        mRefreshView.h()
    }

    /**
     * Replaces the adapter contents with data as given, not appending to them.
     */
    fun showFeedItems(data: List<BaseInfo>) {
        feedAdapter.resetData(data)
    }

    /**
     * Each time the page becomes visible, pending impression logs are flushed on a pool thread,
     * keeping that work off the main thread.
     */
    override fun onVisibleStarted(startTime: Long) {
        super.onVisibleStarted(startTime)
        ThreadPoolHolder.getExecutor().submit(LogFlushTask)
    }

    private object LogFlushTask : Runnable {
        override fun run() {
            DataLogImpressionManager.flush()
        }
    }

    /**
     * Fills the header from the channel. The name goes to both the large label and the title bar,
     * and the background image is requested at 1080 by 1080.
     */
    fun bindChannel(feedChannel: ChannelEntity) {
        channelName.text = feedChannel.channelName
        val imgUrl = feedChannel.bgUrl.getImgUrlWithoutC5(1080, 1080)
        ivCover.setUrl(imgUrl)
        tvTitle.text = feedChannel.channelName
    }

    /**
     * The synthetic views can be null once the view is torn down, hence the early returns. The
     * title bar shows once the app bar is within two and a half button heights of fully collapsed.
     * With totalScrollRange 600 and a 40px button the threshold is 500, so an offset of -520 shows
     * it and -480 hides it.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        btnPlayAll ?: return
        channelTitleBar ?: return

        if (Math.abs(verticalOffset).toDouble() > appBarLayout.totalScrollRange - btnPlayAll.height * 2.5) {
            channelTitleBar.visibility = View.VISIBLE
        } else {
            channelTitleBar.visibility = View.INVISIBLE
        }
    }
}
