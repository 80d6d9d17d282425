/*
 * Builds the profile's playlist section on a paged list view: a two-column grid backed by
 * PlaylistAdapter, with its own empty state. Pull-to-refresh and load-more gestures are forwarded
 * to a PlaylistListener as GroupType.Playlist requests. Data comes in through updatePlaylists,
 * which fills the adapter and then passes no-data, error and has-more flags to the base class to
 * finish the load. The adapter gets the same listener, so one object receives both taps and paging
 * requests.
 */
package com.aldenor.android.bach.user.profile.section

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.search.list.BasePageView
import com.aldenor.android.bach.user.profile.adapter.PlaylistAdapter
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.widget.SpaceItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class PlaylistSection(
        private val listener: PlaylistListener,
        context: Context, container: ViewGroup
) : BasePageView<PlaylistEntity>(context, container, R.layout.user_playlist_list) {

    private val adapter = PlaylistAdapter(context)

    init {
        val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        contentView.layoutManager = layoutManager
        // 10dp converted to pixels for this screen, e.g. 20px at a density of 2.0; toInt later
        // drops any fraction.
        val itemH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.toFloat(), context.resources.displayMetrics)
        // The base class's decoration is removed first so its spacing does not stack with this
        // one.
        contentView.removeItemDecoration(itemDecoration)
        SpaceItemDecoration(itemH.toInt()).apply {
            setIncludeEdge(false)
            setHorizontal(true)
        }.let {
            contentView.addItemDecoration(it)
        }

        setContentAdapter(adapter)
        adapter.setListener(listener)
    }


    fun updatePlaylists(data: List<PlaylistEntity>?,
                        error: ErrorCode, hasMore: Boolean,
                        isAppend: Boolean) {
        // Null data counts as no data and leaves the adapter's rows untouched.
        val noData: Boolean = if (data == null) {
            true
        } else {
            if (!isAppend) adapter.replacePlaylists(data) else adapter.appendPlaylists(
                    data)
            // On append this reflects only the new page, so an empty page reports no data even
            // when earlier rows remain.
            data.isEmpty()
        }
        super.finishLoad(noData, error, hasMore, isAppend)
    }

    override fun createStateView(inflater: LayoutInflater, state: Int, container: ViewGroup): View {
        // state 1 is the empty state
        return if (state == 1) {
            inflater.inflate(R.layout.user_playlist_empty, container, false)
        } else {
            super.createStateView(inflater, state, container)
        }
    }

    /**
     * The profile presenter implements this, and it ignores both the position argument and the
     * group type.
     */
    interface PlaylistListener {
        fun onPlaylistClick(playlist: PlaylistEntity, position: Int = 0)
        fun refreshGroup(type: GroupType)
        fun loadMoreGroup(type: GroupType)
    }

    override fun showLoading() {
        // Loading starts from an empty grid, so old playlists are not shown while the load runs.
        adapter.replacePlaylists(emptyList())
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        super.onRefresh(refreshLayout)
        // The base handling runs first, then the listener is asked to reload.
        listener.refreshGroup(GroupType.Playlist)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        super.onLoadMore(refreshLayout)
        listener.loadMoreGroup(GroupType.Playlist)
    }

}
