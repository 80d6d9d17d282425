/*
 * Shows artist search results in a paged list view. The adapter renders the artists and forwards
 * taps to the listener. Pull-to-refresh and load-more are passed to the listener as
 * GroupType.Artist requests. showResult feeds each answer back and tells finishLoad whether
 * anything is left to show.
 */
package com.aldenor.android.bach.search.list

import android.content.Context
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.mymusic.adapter.ArtistAdapter
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.router.GroupType
import com.scwang.smartrefresh.layout.api.RefreshLayout

class ArtistSearchList(private val listener: ArtistListListener,
                       context: Context,
                       container: ViewGroup) : BasePageView<ArtistEntity>(context, container, R.layout.page_artist_list) {
    private val adapter = ArtistAdapter(context)

    init {
        setContentAdapter(adapter)
        adapter.setListener(listener)
    }


    override fun showLoading() {
        super.showLoading()
        // The adapter is cleared after the base loading state is shown, so artists from an earlier
        // query are dropped.
        adapter.setArtists(emptyList())
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        super.onRefresh(refreshLayout)
        listener.refreshGroup(GroupType.Artist)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        super.onLoadMore(refreshLayout)
        listener.loadMoreGroup(GroupType.Artist)
    }

    /**
     * A null list counts as empty and leaves the adapter untouched. A first page replaces the
     * artists and a later page appends. Emptiness reflects the whole list.
     */
    fun showResult(list: List<ArtistEntity>?, error: ErrorCode, hasMore: Boolean, isLoadMore: Boolean) {
        val isEmpty = if (list != null) {
            if (!isLoadMore) {
                adapter.setArtists(list)
            } else {
                adapter.addArtists(list)
            }
            adapter.itemCount == 0
        } else {
            true
        }
        // A null list on load-more still reports empty, even though the earlier artists remain in
        // the adapter.
        finishLoad(isEmpty, error, hasMore, isLoadMore)
    }

    interface ArtistListListener {
        fun onArtistClick(artistInfo: ArtistEntity, position: Int)
        fun refreshGroup(type: GroupType)
        fun loadMoreGroup(type: GroupType)
    }
}
