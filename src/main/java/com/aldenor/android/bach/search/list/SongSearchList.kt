/*
 * Shows the combined AllResult of a search in one list. Taps go through SongListListener, whose
 * callbacks cover tracks, albums, users, artists, playlists and channels. showResult replaces the
 * whole result at once and never reports a further page. Dividers are placed according to the type
 * of the item that follows each position.
 */
package com.aldenor.android.bach.search.list

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.info.FeedChannel
import com.aldenor.android.bach.common.utils.PlayingTrackListener
import com.aldenor.android.bach.common.widget.DividerDecoration
import com.aldenor.android.bach.search.adapter.AllListAdapter
import com.aldenor.android.bach.search.model.AllResult
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.router.GroupType
import com.scwang.smartrefresh.layout.api.RefreshLayout

class SongSearchList(private val listener: SongListListener, context: Context, container: ViewGroup) : BasePageView<AllResult>(context, container, R.layout.page_song_list) {
    private val adapter = AllListAdapter(context)

    init {
        val divider = DividerDecoration(context, object : DividerDecoration.DividerFilter {
            override fun accept(position: Int): Boolean {
                // a divider is drawn only before these view types
                return when (adapter.getNextItemViewType(position)) {
                    8,
                    9,
                    10,
                    11,
                    12 -> true
                    else -> false
                }
            }
        })
        // A single album_list_divider drawable serves every position the filter accepts.
        divider.setDivider(ContextCompat.getDrawable(context, R.drawable.album_list_divider))
        setContentAdapter(adapter)
        setItemDecoration(divider)
        // Refresh is switched off for this combined list, although onRefresh below still maps to
        // GroupType.All.
        setRefreshEnabled(false)
        adapter.setListener(listener)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        super.onLoadMore(refreshLayout)
        listener.loadMoreGroup(GroupType.All)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        super.onRefresh(refreshLayout)
        listener.refreshGroup(GroupType.All)
    }

    /**
     * Each answer replaces the adapter's content and is followed by notifyDataSetChanged.
     * finishLoad always receives false for both hasMore and isLoadMore, and a null result counts
     * as empty.
     */
    fun showResult(result: AllResult?, code: ErrorCode) {
        val isEmpty = if (result != null) {
            adapter.setResult(result)
            adapter.notifyDataSetChanged()
            adapter.isEmpty2()
        } else {
            true
        }
        finishLoad(isEmpty, code, false, false)
    }

    override fun showLoading() {
        // The adapter's cache is cleared before the base loading state appears.
        adapter.clearCache()
        super.showLoading()
    }

    /**
     * Returns the same adapter typed as PlayingTrackListener, so callers can reach it without
     * depending on AllListAdapter.
     */
    fun asSelectable(): PlayingTrackListener = adapter


    /**
     * Implemented by SearchActionHandler, which turns each callback into logging, navigation,
     * playback or a new search.
     */
    interface SongListListener {
        fun playTrackAt(index: Int, tracks: ArrayList<Track>)
        fun onAlbumClick(album: Album, position: Int)
        fun onUserClick(user: User, position: Int)
        fun onArtistClick(artistInfo: ArtistEntity, position: Int)
        fun onPlaylistClick(item: PlaylistEntity, position: Int)
        fun onChannelClick(channel: FeedChannel, position: Int)
        fun showTrackMenu(index: Int, tracks: ArrayList<Track>)
        fun refreshGroup(type: GroupType)
        fun loadMoreGroup(type: GroupType)
        fun showGroupDetail(type: GroupType)
    }
}
