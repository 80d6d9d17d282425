package com.aldenor.android.bach.search.list

import android.content.Context
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.mymusic.adapter.AlbumAdapter
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.router.GroupType
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Shows paged album results. Clicks and paging requests go to listener.
 */
class AlbumSearchList(private val listener: AlbumListListener, context: Context, container: ViewGroup) : BasePageView<Album>(context, container, R.layout.page_album_list) {
    private val adapter = AlbumAdapter(context)

    init {
        setContentAdapter(adapter)
        adapter.setListener(listener)
    }

    /**
     * Old albums are cleared before the loading state appears.
     */
    override fun showLoading() {
        adapter.setAlbums(emptyList())
        super.showLoading()
    }

    /**
     * A null list counts as empty and leaves the adapter untouched. A first page replaces the
     * albums and a later page appends. isEmpty describes the whole list, so an empty load-more
     * page keeps the earlier albums.
     */
    fun showResult(list: List<Album>?, code: ErrorCode, hasMore: Boolean, isLoadMore: Boolean) {
        val isEmpty = (if (list != null) {
            if (!isLoadMore) {
                adapter.setAlbums(list)
            } else {
                adapter.addAlbums(list)
            }
            adapter.itemCount == 0
        } else {
            true
        })
        finishLoad(isEmpty, code, hasMore, isLoadMore)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        super.onLoadMore(refreshLayout)
        listener.loadMoreGroup(GroupType.Album)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        super.onRefresh(refreshLayout)
        listener.refreshGroup(GroupType.Album)
    }

    interface AlbumListListener {
        fun onAlbumClick(album: Album, position: Int)
        fun refreshGroup(type: GroupType)
        fun loadMoreGroup(type: GroupType)
    }
}
