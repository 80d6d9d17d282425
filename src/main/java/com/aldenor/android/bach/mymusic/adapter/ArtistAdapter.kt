/*
 * Shows artists in a RecyclerView and reports clicks to an optional listener. Binding stores the
 * artist in the row's tag; the click handler reads it back and finds its position with indexOf, so
 * equal artists report the first match. setArtists replaces the contents and addArtists appends,
 * each followed by a full redraw.
 */
package com.aldenor.android.bach.mymusic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.ArtistEntity as Artist
import com.aldenor.android.bach.mymusic.adapter2.ArtistHolder
import com.aldenor.android.bach.search.list.ArtistSearchList.ArtistListListener

class ArtistAdapter(private val context: Context) :
    RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val artists = ArrayList<Artist>()
    private var listener: ArtistListListener? = null

    override fun getItemCount(): Int {
        return artists.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ArtistViewHolder {
        val view = inflater.inflate(R.layout.page_list_item_artist, parent, false)
        return ArtistViewHolder(view)
    }

    override fun onBindViewHolder(holder: ArtistViewHolder, i: Int) {
        val artist = artists[i]
        holder.bindArtist(artist)
        // The click handler reads this tag, so it is set on every bind; a recycled row then
        // reports the artist it now shows.
        holder.itemView.tag = artist
    }

    fun setListener(listener: ArtistListListener) {
        this.listener = listener
    }

    fun setArtists(tracks: List<Artist>) {
        artists.clear()
        // The elements are copied into this adapter's own list, so later changes to the caller's
        // list are not seen.
        artists.addAll(tracks)
        notifyDataSetChanged()
    }

    fun addArtists(data: List<Artist>) {
        artists.addAll(data)
        notifyDataSetChanged()
    }

    inner class ArtistViewHolder(view: View) : ArtistHolder(view) {

        override fun onClick(v: View) {
            val artist = v.tag as Artist
            // Without a listener the click is ignored.
            listener?.onArtistClick(artist, artists.indexOf(artist))
        }
    }
}
