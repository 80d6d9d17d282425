/*
 * Shows track search results, and optionally artists, in a BasePageView backed by a
 * SearchTrackAdapter. Loaded tracks or artists are written into the adapter, which is then
 * notified, and the page finishes its loading state from how empty the adapter is. Refresh and
 * load-more gestures are forwarded to the listener for the Track group. The remaining methods pass
 * play state and queries straight through to the adapter.
 */
package com.aldenor.android.bach.search.list

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.PlayingTrackListener
import com.aldenor.android.bach.common.widget.DividerDecoration
import com.aldenor.android.bach.search.adapter.SearchTrackAdapter
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.router.GroupType
import com.scwang.smartrefresh.layout.api.RefreshLayout

class TrackListPage(
        private val listener: TrackPageListener,
        context: Context, container: ViewGroup, isSearchSingleTrack: Boolean = false)
    : BasePageView<Track>(context, container, R.layout.page_song_list) {

    private val adapter: SearchTrackAdapter = SearchTrackAdapter(context, isSearchSingleTrack)

    init {
        val decoration = DividerDecoration(context)
        decoration.setDivider(ContextCompat.getDrawable(context, R.drawable.album_list_divider))
        setContentAdapter(adapter)
        setItemDecoration(decoration)
        adapter.setListener(listener)
    }

    /**
     * A first page replaces the tracks and a load-more page appends them. Emptiness is read from
     * the adapter afterwards, so an empty appended page still counts as non-empty when earlier
     * tracks exist. A null list counts as empty and leaves the adapter unchanged.
     */
    fun onTracksLoaded(data: List<Track>?, resultCode: ErrorCode, refreshing: Boolean, isLoadMore: Boolean) {
        val isEmpty: Boolean
        if (data != null) {
            if (!isLoadMore) {
                adapter.setTracks(data)
            } else {
                adapter.appendTracks(data)
            }

            adapter.notifyDataSetChanged()
            isEmpty = adapter.isTrackListEmpty()
        } else {
            isEmpty = true
        }

        super.finishLoad(isEmpty, resultCode, refreshing, isLoadMore)
    }

    fun setArtists(artists: List<ArtistEntity>) {
        adapter.setArtists(artists)
        adapter.notifyDataSetChanged()
        // Artist results always finish as a success that is neither a refresh nor a load-more, and
        // they count as empty exactly when the given list is empty.
        super.finishLoad(artists.isEmpty(), ErrorCode.success(), false, false)
    }

    fun notifyDataChanged() {
        adapter.notifyDataSetChanged()
    }

    override fun showLoading() {
        // Unlike the artist page, this page clears the adapter before the base loading state is
        // shown.
        adapter.setArtists(emptyList())
        adapter.setTracks(emptyList())
        super.showLoading()
    }

    fun removeTrack(trackId: String): Boolean {
        return adapter.isCached(trackId)
    }

    fun applyFilter(playId: String?) {
        // A non-null id marks that track as playing. Null, like clearTracks, puts the adapter into
        // its idle state.
        if (playId != null) {
            adapter.onTrackPlaying(playId)
        } else {
            adapter.onIdle()
        }
    }

    fun hasData(): Boolean {
        return adapter.isActive()
    }

    fun clearTracks() {
        adapter.onIdle()
    }

    fun getAdapter(): PlayingTrackListener {
        return adapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        super.onRefresh(refreshLayout)
        listener.refreshGroup(GroupType.Track)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        super.onLoadMore(refreshLayout)
        listener.loadMoreGroup(GroupType.Track)
    }

    interface TrackPageListener {
        fun playTrackAt(pos: Int, items: ArrayList<Track>)
        fun showTrackMenu(pos: Int, items: ArrayList<Track>)
        fun onTracksRemoved(items: ArrayList<Track>)
        fun onTracksReplaced(items: ArrayList<Track>)
        /**
         * These methods have empty defaults, so implementers only need the four track callbacks
         * above.
         */
        fun onTracksAdded(items: ArrayList<Track>) {
        }

        fun onArtistClick(artist: ArtistEntity, pos: Int) {

        }
        fun loadMoreGroup(type: GroupType) {

        }
        fun refreshGroup(type: GroupType) {

        }
    }
}
