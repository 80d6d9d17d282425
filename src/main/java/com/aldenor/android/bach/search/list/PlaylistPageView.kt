/*
 * Playlist page of the search results: a BasePageView whose list is backed by a PlaylistAdapter
 * that is also given the listener. showData replaces or appends results and then hands emptiness
 * and the error code to finishLoad, while refresh and load-more also ask the listener to reload
 * the GroupType.Playlist group.
 */
package com.aldenor.android.bach.search.list

import android.content.Context
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.mymusic.adapter.PlaylistAdapter
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.router.GroupType
import com.scwang.smartrefresh.layout.a.j

/**
 * 搜索页歌单列表
 */
class PlaylistPageView(private val listener: PlaylistPageView.PlaylistListener, context: Context, container: ViewGroup) : BasePageView<PlaylistEntity>(context, container, R.layout.page_playlist_list) {
    private val adapter: PlaylistAdapter

    init {
        adapter = PlaylistAdapter(context)
        setContentAdapter(adapter)
        adapter.setListener(listener)
    }

    /**
     * 数据加载完成，展示数据到列表中，如果为空则显示空页面
     *
     * @param list 加载到的列表数据
     * @param code 错误码
     */
    fun showData(list: List<PlaylistEntity>?, code: ErrorCode, hasMore: Boolean, isLoadMore: Boolean) {
        // A null list leaves isEmpty true and the adapter untouched, so finishLoad shows the error
        // or no-result state chosen by code.
        var isEmpty = true
        if (list != null) {
            if (!isLoadMore) {
                adapter.updatePlaylists(list)
            } else {
                adapter.appendPlaylists(list)
            }

            // isEmpty reflects the total held by the adapter, not only this batch.
            isEmpty = adapter.itemCount == 0
        }
        super.finishLoad(isEmpty, code, hasMore, isLoadMore)
    }

    /**
     * 清空列表并显示加载中
     */
    override fun showLoading() {
        // Empties the adapter before switching to the loading state.
        adapter.updatePlaylists(emptyList())
        super.showLoading()
    }

    /**
     * Runs the base refresh path, onRefresh, first and then asks the listener to reload the
     * playlist group.
     */
    override fun a_(refreshLayout: j) {
        super.a_(refreshLayout)
        listener.refreshGroup(GroupType.Playlist)
    }

    /**
     * Runs the base load-more path, onLoadMore, first and then asks the listener for more
     * playlists.
     */
    override fun a(refreshLayout: j) {
        super.a(refreshLayout)
        listener.loadMoreGroup(GroupType.Playlist)
    }

    interface PlaylistListener {
        fun onPlaylistClick(playlist: PlaylistEntity, position: Int)
        fun refreshGroup(type: GroupType)
        fun loadMoreGroup(type: GroupType)
    }
}
