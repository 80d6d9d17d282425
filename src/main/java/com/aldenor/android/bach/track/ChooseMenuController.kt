/*
 * Sets up the RecyclerView with id choose_content inside rootView as a vertical list backed by a
 * ChooseMenuAdapter. It adds a divider whose drawable depends on the immersion flag, then forwards
 * playlist data and the favorites count to that adapter.
 */
package com.aldenor.android.bach.track

import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.PlaylistEntity as Playlist
import com.aldenor.android.bach.common.widget.DividerDecoration

class ChooseMenuController(val rootView: View, chooseListener: ChooseListener, immersion: Boolean?) {
    /**
     * immersion must be non-null, or the !! throws a NullPointerException here before any view is
     * touched.
     */
    val adapter = ChooseMenuAdapter(chooseListener, immersion!!)
    private val recyclerView: RecyclerView = rootView.findViewById(R.id.choose_content)
    private var pendingTracks: List<Playlist>? = null
    private var count: Int = 0

    fun setCount(count: Int) {
        adapter.setCount(count)
    }

    fun setTracks(tracks: List<Playlist>) {
        adapter.resetData(tracks)
    }

    init {
        recyclerView.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.VERTICAL, false)
        val dividerDecoration = DividerDecoration(rootView.context!!, object : DividerDecoration.DividerFilter {
            override fun accept(position: Int): Boolean {
                // Accepts every position below the adapter's current item count, which is read at
                // each call rather than at construction.
                return position < adapter.itemCount
            }
        })
        if (immersion!!) {
            dividerDecoration.setDivider(ContextCompat.getDrawable(rootView.context!!, R.drawable.immersion_divider))
        } else {
            dividerDecoration.setDivider(ContextCompat.getDrawable(rootView.context!!, R.drawable.album_list_divider))
        }
        recyclerView.addItemDecoration(dividerDecoration)
        recyclerView.adapter = adapter
        pendingTracks?.run { adapter.resetData(this) }
        // count is still 0 here, so the favorites row shows 0 songs until setCount is called.
        adapter.setCount(count)
    }

    interface ChooseListener {
        fun onCreateClick()
        fun onFavoriteClick()
        fun onPlaylistClick(playlist: Playlist)
    }

}
