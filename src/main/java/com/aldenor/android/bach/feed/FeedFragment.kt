/*
 * Discovery feed screen showing a two-column grid under an app bar, with pull-to-refresh.
 * createPresenter also builds the adapter that setupViews later attaches. setupViews wires the
 * refresh callbacks to the presenter, sets a grid whose first item spans both columns, and
 * registers the presenter as the adapter's listener. The presenter then pushes data and state back
 * through addFeeds, setFeedItems, setHeaderOffset and finishRefreshing.
 */
package com.aldenor.android.bach.feed

import android.content.Context
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.widget.DividerDecoration
import com.aldenor.android.bach.feed.adapter.FeedAdapter
import com.aldenor.android.bach.feed.decoration.GridSpacingItemDecoration
import com.aldenor.android.bach.feed.decoration.RefreshHeader
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.BaseInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.c.b
import com.scwang.smartrefresh.layout.c.d

class FeedFragment : BaseFragment<FeedPresenter>(PageRegistry.discoveryPage) {
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAppBarLayout: AppBarLayout
    private lateinit var mFeedAdapter: FeedAdapter
    private lateinit var mFeedRefreshHeader: RefreshHeader
    private lateinit var gridSpacingItemDecoration: GridSpacingItemDecoration

    /**
     * mFeedAdapter is a lateinit set only here, so setupViews fails if createPresenter has not run
     * first.
     */
    override fun createPresenter(context: Context): FeedPresenter {
        mFeedAdapter = FeedAdapter(context, false)
        return FeedPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_feed
    }

    override fun initView(contentView: View, bundle: Bundle?) {
        mRecyclerView = contentView.findViewById(R.id.rvList)
        mRefreshLayout = contentView.findViewById(R.id.ptrFeedContainer)
        mAppBarLayout = contentView.findViewById(R.id.appbarLayout)

        contentView.findViewById<ImageView>(R.id.ivSearch).setOnClickListener(View.OnClickListener {
            presenter.buildLoadingDialog()
        })

        contentView.findViewById<TextView>(R.id.tvTitle).setText(R.string.title_discovery)
        setupViews()
        scrollToTop(false)
    }

    private fun setupViews() {
        // The first listener sets presenter refreshing to true and the second sets it to false;
        // both ignore the layout argument.
        mRefreshLayout.a(d { refreshLayout -> presenter.setRefreshing(true) })
        mRefreshLayout.a(b { refreshLayout -> presenter.setRefreshing(false) })
        mFeedRefreshHeader = RefreshHeader(requireContext(), mRefreshLayout)
        mRefreshLayout.a(mFeedRefreshHeader)
        val layoutManager = GridLayoutManager(context, 2, OrientationHelper.VERTICAL, false)
        layoutManager.setSpanSizeLookup(GridSpanSizeLookup(layoutManager))
        mRecyclerView.setLayoutManager(layoutManager)

        val space = AppUtil.dpToPx(14f)
        mRecyclerView.removeItemDecoration(DividerDecoration(requireContext()))

        gridSpacingItemDecoration = GridSpacingItemDecoration(space)
        gridSpacingItemDecoration.setIncludeTopEdge(false)
        gridSpacingItemDecoration.setIncludeBottomEdge(true)
        mRecyclerView.addItemDecoration(gridSpacingItemDecoration)
        mRecyclerView.setAdapter(mFeedAdapter)
        // The cast throws ClassCastException unless the presenter implements FeedAdapterListener.
        mFeedAdapter.setListener(presenter as FeedAdapter.FeedAdapterListener)
        // Pairs with GridSpanSizeLookup, whose position 0 spans the full row.
        gridSpacingItemDecoration.setHasHeader(true)
    }

    public fun finishRefreshing() {
        mRefreshLayout.g()
        mRefreshLayout.h()
    }

    public fun addFeeds(data: List<BaseInfo>) {
        mFeedAdapter.resetData(data)
    }

    /**
     * childCount counts attached child views, not adapter items. With more than 10 attached, it
     * first jumps to position 10 so the smooth scroll to 0 starts from there. With none attached
     * or fullScroll false, it calls mRefreshLayout.i() instead, which is the path initView takes.
     */
    public fun scrollToTop(fullScroll: Boolean = true) {
        val layoutManager = mRecyclerView.layoutManager as GridLayoutManager
        val childCount = layoutManager.childCount
        if (childCount != 0 && fullScroll) {
            if (childCount > 10) {
                mRecyclerView.scrollToPosition(10)
            }
            mAppBarLayout.setExpanded(true, true)
            mRecyclerView.smoothScrollToPosition(0)
        } else {
            mRefreshLayout.i()
        }
    }

    public fun setFeedItems(items: ArrayList<ChannelEntity>) {
        mFeedAdapter.setItems(items)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Passes the offset to the refresh header as its result count.
     */
    public fun setHeaderOffset(offset: Int) {
        mFeedRefreshHeader.setResultCount(offset)
    }

    /**
     * With spanCount 2, position 0 gets span 2 and fills a row alone; every other position gets 1,
     * so the remaining items pair up two per row.
     */
    class GridSpanSizeLookup(private val manager: GridLayoutManager) :
        GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (position == 0) {
                manager.spanCount
            } else {
                1
            }
        }
    }
}
