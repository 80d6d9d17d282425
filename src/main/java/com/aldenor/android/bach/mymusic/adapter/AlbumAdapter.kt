/*
 * Shows albums in a RecyclerView and reports clicks to an optional listener. Each bound row stores
 * its album in itemView.tag, and the holder's click handler reads it back and finds its position
 * with indexOf, so two equal albums both report the first one's index. setAlbums replaces the
 * contents and addAlbums appends; both redraw the whole list.
 */
package com.aldenor.android.bach.mymusic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.mymusic.adapter2.AlbumHolder
import com.aldenor.android.bach.search.list.AlbumSearchList.AlbumListListener

class AlbumAdapter(private val context: Context) :
    RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val albums = ArrayList<Album>()
    private var listener: AlbumListListener? = null

    override fun getItemCount(): Int {
        return albums.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): AlbumViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = inflater.inflate(R.layout.page_list_item_album, parent, false)
        return AlbumViewHolder(view)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, i: Int) {
        // Positions outside the list are skipped, so the holder keeps whatever it showed before.
        if (i >= 0 && i < albums.size) {
            val album = albums[i]
            holder.bindAlbum(album)
            holder.itemView.tag = album
        }
    }

    fun setAlbums(tracks: List<Album>) {
        albums.clear()
        // The elements are copied into this adapter's own list, so later changes to the caller's
        // list are not seen.
        albums.addAll(tracks)
        notifyDataSetChanged()
    }

    fun setListener(listener: AlbumListListener) {
        this.listener = listener
    }

    fun addAlbums(data: List<Album>) {
        albums.addAll(data)
        notifyDataSetChanged()
    }

    inner class AlbumViewHolder(view: View) : AlbumHolder(view) {

        override fun onClick(v: View) {
            val album = v.tag as Album
            val index = albums.indexOf(album)
            // With no listener set, the click does nothing.
            listener?.onAlbumClick(album, index)
        }
    }
}
