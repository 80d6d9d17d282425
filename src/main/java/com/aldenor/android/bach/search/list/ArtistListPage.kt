/*
 * Shows user search results in a BasePageView by filling a UserListAdapter from loaded data.
 * Refresh and load-more gestures become requests for the User group through the listener.
 */
package com.aldenor.android.bach.search.list

import android.content.Context
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.mymusic.adapter.UserListAdapter
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.router.GroupType
import com.scwang.smartrefresh.layout.api.RefreshLayout

class ArtistListPage(private val listener: ArtistPageListener, context: Context, container: ViewGroup)
    : BasePageView<User>(context, container, R.layout.page_artist_list) {

    private val adapter: UserListAdapter = UserListAdapter(context)

    /**
     * The adapter gets the same listener that receives this page's refresh and load-more requests.
     */
    init {
        setContentAdapter(adapter)
        adapter.setListener(listener)
    }

    /**
     * Like the track page, emptiness comes from the whole list: an empty load-more page keeps the
     * earlier users. A null list leaves the adapter untouched.
     */
    fun onArtistsLoaded(data: List<User>?, resultCode: ErrorCode, refreshing: Boolean, isLoadMore: Boolean) {
        val isEmpty: Boolean
        if (data != null) {
            if (!isLoadMore) {
                adapter.setUsers(data)
            } else {
                adapter.addUsers(data)
            }
            isEmpty = adapter.itemCount == 0
        } else {
            isEmpty = true
        }

        super.finishLoad(isEmpty, resultCode, refreshing, isLoadMore)
    }

    /**
     * Runs the base loading state first and then empties the adapter, clearing any earlier users.
     */
    override fun showLoading() {
        super.showLoading()
        adapter.setUsers(emptyList())
    }

    /**
     * Both gestures run the base handling first and then pass the User group type to the listener.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        super.onRefresh(refreshLayout)
        listener.refreshGroup(GroupType.User)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        super.onLoadMore(refreshLayout)
        listener.loadMoreGroup(GroupType.User)
    }

    interface ArtistPageListener {
        fun onUserClick(user: User, pos: Int)
        fun loadMoreGroup(type: GroupType)
        fun refreshGroup(type: GroupType)
    }
}
