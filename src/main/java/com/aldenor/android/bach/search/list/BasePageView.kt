/*
 * Hosts a vertical RecyclerView inside a SmartRefreshLayout and swaps that layout's child among
 * five page states, held as ints: 0 content, 1 no result, 2 server error, 3 loading and 4 network
 * error. A secondary constructor supplies the page view and then runs initViews, which wires the
 * list and the refresh layout and starts in the loading state. Subclasses fill the list and then
 * call finishLoad, which picks the state from emptiness and the error code. The refresh layout's
 * a_ and a callbacks are forwarded to the overridable onRefresh and onLoadMore.
 */
package com.aldenor.android.bach.search.list

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.widget.DividerDecoration
import com.aldenor.android.common.ErrorCode
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.api.RefreshLayout

/** 
 * 页面基类
 */
open class BasePageView<T : Any>(private val context: Context) : com.scwang.smartrefresh.layout.c.b, com.scwang.smartrefresh.layout.c.d {
    companion object {
    }

    /** 页面具体展示的内容的列表 */
    protected lateinit var contentView: RecyclerView
    lateinit var refreshView: SmartRefreshLayout
    /** 分割线（可变） */
    protected var itemDecoration = DividerDecoration(context)
    /**
     * Per-state views keyed by the state int; showState reads it and builds a view when no entry
     * is present.
     */
    private val stateViews = SparseArray<View>()
    /**
     * Current page state, from 0 to 4; it starts at 3, the loading state, and changes only through
     * showState.
     */
    var state = 3
        private set
    /**
     * Set only by the secondary constructors, before initViews, because initViews ends in
     * showState, which inflates state layouts with it.
     */
    private lateinit var inflater: LayoutInflater
    lateinit var pageView: View
        private set

    init {
        itemDecoration.setDivider(ContextCompat.getDrawable(context, R.drawable.album_list_divider))
    }

    /**
     * Inflates the layout into container without attaching it; the layout must hold R.id.content
     * as a RecyclerView and R.id.stateView as a SmartRefreshLayout, or the casts in initViews
     * throw.
     */
    constructor(context: Context, container: ViewGroup, id: Int) : this(context) {
        this.inflater = LayoutInflater.from(context)
        pageView = inflater.inflate(id, container, false)
        initViews()
    }

    /**
     * Uses an existing view as the page; it needs the same ids as the inflating constructor.
     */
    constructor(context: Context, subView: View) : this(context) {
        this.inflater = LayoutInflater.from(context)
        pageView = subView
        initViews()
    }

    /**
     * Must run after pageView and inflater are set; it ends by showing state 3, so a new page
     * shows loading until finishLoad runs.
     */
    fun initViews() {
        contentView = pageView.findViewById<View>(R.id.content) as RecyclerView
        contentView.addItemDecoration(itemDecoration)
        refreshView = pageView.findViewById<View>(R.id.stateView) as SmartRefreshLayout
        refreshView.setNestedScrollingEnabled(true)
        refreshView.b(true)
        refreshView.a(false)
        refreshView.a(this as com.scwang.smartrefresh.layout.c.d)
        refreshView.a(this as com.scwang.smartrefresh.layout.c.b)
        val mgr = LinearLayoutManager(context, 1, false)
        contentView.setLayoutManager(mgr)
        showState(3)
    }

    /**
     * Removes the default divider and adds the given decoration in its place.
     */
    fun setItemDecoration(newDivider: RecyclerView.ItemDecoration) {
        contentView.removeItemDecoration(itemDecoration)
        contentView.addItemDecoration(newDivider)
    }

    fun setRefreshEnabled(enabled: Boolean) {
        refreshView.b(enabled)
    }

    protected fun setContentAdapter(adapter: RecyclerView.Adapter<*>) {
        contentView.setAdapter(adapter)
    }

    /**
     * Example: isEmpty with ErrorCode.networkError() shows state 4; isEmpty with any code other
     * than noResult or networkError shows state 2; a non-empty result shows state 0 whatever the
     * code. The refresh view calls after this run in every case.
     */
    open fun finishLoad(isEmpty: Boolean, code: ErrorCode, hasMore: Boolean, isLoadMore: Boolean) {
        if (isEmpty) {
            if (code == ErrorCode.noResult()) {
                showState(1)
            } else if (code == ErrorCode.networkError()) {
                showState(4)
            } else {
                showState(2)
            }
        } else {
            showState(0)
        }

        refreshView.h()
        refreshView.b(100)
        refreshView.a(hasMore)
    }

    open fun showLoading() {
        showState(3)
    }

    /** 根据状态切换不同页面 */
    fun showState(stateType: Int) {
        // The state is recorded before the view lookup, so it matches the request even if
        // attaching the view below fails.
        state = stateType

        var view: View? = stateViews.get(stateType)

        // With no entry for this state, the view is built with createStateView and wired with
        // bindStateView.
        if (view == null) {
            view = createStateView(inflater, stateType, refreshView)
            bindStateView(stateType, view)
        }

        // Attaching is skipped when the view is already the refresh layout's child; any exception
        // from the attach call is printed and swallowed.
        if (view.parent != refreshView) {
            refreshView.setFocusableInTouchMode(true)
            try {
                refreshView.a(view, -1, -1)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Hook run on each newly built state view; states 0 and 1 need no wiring.
     */
    open fun bindStateView(stateType: Int, view: View) {
        when (stateType) {
            1 -> {
                /** 搜索后搜索结果为空不做处理 */
            }
            0 -> {
            }
            // The retry button switches to loading and then calls a_ with refreshView, which runs
            // onRefresh and any subclass override of a_.
            2 -> {
                val button = view.findViewById<View>(R.id.btnServerRefresh) as Button
                button.setOnClickListener {
                    /** 服务器维护点击重新加载 */
                    showState(3)
                    refreshView.b(false)
                    a_(refreshView)
                }
            }
            // Starts the rotation animation on the loading image each time this view is bound.
            3 -> {
                val loadingView = view.findViewById<View>(R.id.ivScanning)
                val loadAnim = AnimationUtils.loadAnimation(context, R.anim.common_rotate_anim)
                loadingView.startAnimation(loadAnim)
            }
            // Same retry path as state 2, but for the network error layout's button.
            4 -> {
                val buttonNetwork = view.findViewById<View>(R.id.btnNetworkRefresh) as Button
                buttonNetwork.setOnClickListener {
                    /** 网络异常点击重新加载 */
                    showState(3)
                    refreshView.b(false)
                    a_(refreshView)
                }
            }
        }
    }

    /**
     * Forwards the load-more callback to onLoadMore; subclasses may override either method.
     */
    override fun a(refreshLayout: j) = onLoadMore(refreshLayout)

    override fun a_(refreshLayout: j) = onRefresh(refreshLayout)

    open fun onLoadMore(refreshLayout: RefreshLayout) {}

    open fun onRefresh(refreshLayout: RefreshLayout) {}

    /** 不同状态绑定不同布局 */
    open fun createStateView(inflater: LayoutInflater, stateType: Int, container: ViewGroup): View {
        // State 0 returns contentView itself instead of inflating, so showing content puts the
        // list back as the refresh layout's child. Unknown values fall back to the no-result
        // layout. Inflated views are not attached here; showState attaches them.
        val layoutId: Int
        when (stateType) {
            0 -> return contentView
            1 -> layoutId = R.layout.common_error_not_result
            3 -> layoutId = R.layout.common_loading
            2 -> layoutId = R.layout.common_error_server_maintaining
            4 -> layoutId = R.layout.common_error_network_error
            else -> layoutId = R.layout.common_error_not_result
        }
        return inflater.inflate(layoutId, container, false)
    }
}
