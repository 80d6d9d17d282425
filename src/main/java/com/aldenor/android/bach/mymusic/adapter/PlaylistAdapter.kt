/*
 * Shows a plain list of playlists with one row type, each row bound by PlaylistHolder.bindPlaylist
 * with its playlist stored in the row's tag. updatePlaylists replaces the list and appendPlaylists
 * adds to its end, and both then refresh the whole list. A click reads the tag back and reports
 * the playlist with its current index to the listener given to setListener.
 */
package com.aldenor.android.bach.mymusic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.PlaylistEntity as Playlist
import com.aldenor.android.bach.mymusic.adapter2.PlaylistHolder
import com.aldenor.android.bach.search.list.PlaylistPageView

class PlaylistAdapter (private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val playlists: ArrayList<Playlist> = ArrayList()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * This stays null until setListener is called, and clicks before that reach no listener.
     */
    private var listener: PlaylistPageView.PlaylistListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = inflater.inflate(R.layout.page_list_item_playlist, parent, false)
        return PlaylistViewHolder(root)
    }

    override fun getItemCount(): Int {
        return playlists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PlaylistViewHolder) {
            val playlist = playlists[position]
            // PlaylistViewHolder.onClick reads this tag back.
            holder.itemView.tag = playlist
            holder.bindPlaylist(playlist)
        }
    }

    fun updatePlaylists(tracks: List<Playlist>) {
        playlists.clear()
        playlists.addAll(tracks)
        notifyDataSetChanged()
    }

    fun setListener(listener: PlaylistPageView.PlaylistListener) {
        this.listener = listener
    }

    fun appendPlaylists(data: List<Playlist>) {
        // Existing rows are kept and the new playlists go after them.
        playlists.addAll(data)
        notifyDataSetChanged()
    }

    inner class PlaylistViewHolder(view: View) : PlaylistHolder(view) {
        override fun onClick(v: View?) {
            v?.let {
                val playlist = it.tag as Playlist
                // The index comes from indexOf, so it is the first equal playlist in the list, or
                // -1 if the playlist is no longer there.
                listener?.onPlaylistClick(playlist, playlists.indexOf(playlist))
            }
        }
    }
}
