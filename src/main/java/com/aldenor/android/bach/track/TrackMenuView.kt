/*
 * Builds a track action menu in a RecyclerView: a header with the track's first artist and name,
 * then add-to-next, then optional playlist, download and delete entries. Each show setter changes
 * one flag and rebuilds the whole entry list for the adapter. Clicks come back from the adapter,
 * are compared with the four stored MenuItem fields and go to the callback given to setListener.
 * Clicks before a callback is set are dropped.
 */
package com.aldenor.android.bach.track

import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.widget.DividerDecoration

class TrackMenuView(
    val view: View,
    private val track: Track?
) : MenuAdapter.OnMenuItemClickListener {
    private val menuList = view.findViewById<RecyclerView>(R.id.menu_content)
    private val adapter = MenuAdapter(this)
    private val addToNextItem = MenuAdapter.MenuItem(R.drawable.common_track_menu_next_play,
            R.string.common_track_menu_add_to_next)
    private val addToPlaylistItem = MenuAdapter.MenuItem(R.drawable.playlist_add_to,
            R.string.common_track_menu_add_to_play_list)
    private val downloadItem = MenuAdapter.MenuItem(R.drawable.download_icon,
            R.string.common_track_menu_download)
    private val deleteItem = MenuAdapter.MenuItem(R.drawable.manage_delete_icon,
            R.string.delete)

    /**
     * With a null track, the header keeps empty author and song name.
     */
    private var headerItem = MenuAdapter.HeadItem("", "")
    /**
     * The same list is cleared, refilled and passed to the adapter on every refresh.
     */
    private val items = ArrayList<MenuAdapter.MenuEntry>()

    private var showAddToPlaylist = false
    private var showDownload = false
    private var showDelete = false

    private var callback: TrackMenuCallback? = null

    init {
        menuList.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        val divider = DividerDecoration(view.context, object : DividerDecoration.DividerFilter {
            override fun accept(position: Int): Boolean {
                // A divider is drawn only for positions below the adapter's current item count.
                return position < adapter.itemCount
            }
        })
        divider.setDivider(ContextCompat.getDrawable(view.context, R.drawable.album_list_divider))
        menuList.addItemDecoration(divider)
        menuList.adapter = adapter
        track?.let {
            // A track with no artists gets an empty author.
            headerItem.author = if (it.getArtists().isNotEmpty()) it.getArtists()[0].name else ""
            headerItem.songName = it.getName()
        }
        // Download is shown by default. Playlist and delete stay hidden until their setters are
        // called.
        showDownload = true
        refreshMenu()
    }

    override fun onMenuItemClick(menuItem: MenuAdapter.MenuItem) {
        when (menuItem) {
            addToNextItem -> callback?.onAddToNext()
            addToPlaylistItem -> callback?.onAddToPlaylist()
            downloadItem -> callback?.onDownload()
            // Any other entry, such as the header, falls through with no action.
            deleteItem -> callback?.onDelete()
        }
    }

    fun setListener(listener: TrackMenuCallback) {
        callback = listener
    }

    private fun refreshMenu() {
        // The add order sets the row order: the header always comes first and add-to-next always
        // comes second.
        items.clear()
        items.add(headerItem)
        items.add(addToNextItem)

        if (showAddToPlaylist) {
            items.add(addToPlaylistItem)
        }

        if (showDownload) {
            items.add(downloadItem)
        }

        if (showDelete) {
            items.add(deleteItem)
        }

        adapter.resetData(items)
    }

    fun setShowAddToPlaylist(show: Boolean) {
        showAddToPlaylist = show
        refreshMenu()
    }

    fun setShowDelete(show: Boolean) {
        showDelete = show
        refreshMenu()
    }

    fun setShowDownload(show: Boolean) {
        showDownload = show
        refreshMenu()
    }

    interface TrackMenuCallback {
        fun onAddToNext()
        fun onAddToPlaylist()
        fun onDownload()
        fun onDelete()
    }
}
