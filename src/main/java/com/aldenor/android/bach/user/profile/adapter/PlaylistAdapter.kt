/*
 * Shows playlist entries in a RecyclerView as a cover, a title and an empty singer line, and
 * reports taps to a PlaylistListener. Each bind stores the entry in the row's tag, and the click
 * handler reads it back from there, so a click needs no position lookup. Data is replaced or
 * extended through two methods, and both redraw the whole list.
 */
package com.aldenor.android.bach.user.profile.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.user.profile.section.PlaylistSection.PlaylistListener
import com.aldenor.android.common.image.AsyncImageView

class PlaylistAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val playlists = ArrayList<PlaylistEntity>()
    private val inflater = LayoutInflater.from(context)

    /**
     * Null until setListener is called; taps before then are dropped.
     */
    private var listener: PlaylistListener? = null

    inner class PlaylistViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        internal val cover: AsyncImageView = itemView.findViewById(R.id.ivCover)
        internal val title: TextView = itemView.findViewById(R.id.tvCover)
        internal val singer: TextView = itemView.findViewById(R.id.tvSinger)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            v ?: return
            // onBindViewHolder set this tag to the row's entry, so a bound row yields its own
            // playlist.
            val info = v.tag as PlaylistEntity
            // No position is passed, so the listener receives the interface default of 0.
            listener?.onPlaylistClick(info)
        }
    }

    fun setListener(listener: PlaylistListener) {
        this.listener = listener
    }

    /**
     * Clears before adding, so an empty list empties the adapter; notifyDataSetChanged redraws
     * every row.
     */
    fun replacePlaylists(tracks: List<PlaylistEntity>) {
        playlists.clear()
        playlists.addAll(tracks)
        notifyDataSetChanged()
    }

    /**
     * New entries go after the existing ones, with no check for duplicates.
     */
    fun appendPlaylists(data: List<PlaylistEntity>) {
        playlists.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.user_playlist_item, parent, false)
        return PlaylistViewHolder(view)
    }

    override fun getItemCount(): Int {
        return playlists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only PlaylistViewHolder rows are bound, and onCreateViewHolder creates no other kind.
        when (holder) {
            is PlaylistViewHolder -> {
                val playlist = playlists[position]
                holder.itemView.tag = playlist
                holder.cover.setUrl(playlist.urlCover.getImgUrl(holder.cover))
                holder.title.text = playlist.title
                holder.title.maxLines = 2
                // Every field is rewritten on each bind, so a recycled row keeps nothing from its
                // previous entry.
                holder.singer.text = ""
            }
        }
    }

}
