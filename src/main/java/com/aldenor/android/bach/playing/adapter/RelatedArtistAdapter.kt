/*
 * RecyclerView adapter that shows related artists, each with a name and a cover, and reports taps
 * to an optional listener. At creation it fills itself with fifteen default-constructed artists
 * and registers itself with DataLogImpressionManager. Binding stores the artist in the item view's
 * tag, and the click handler reads it back from there, so a click reports the artist currently
 * bound to that view. Margins are set by position: the first item gets the edge margin on its left
 * and the last item gets it on its right.
 */
package com.aldenor.android.bach.playing.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter2
import com.aldenor.android.bach.common.datalog.DataLogImpressionManager
import com.aldenor.android.bach.common.db.ArtistEntity as Artist
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.image.AsyncImageView

class RelatedArtistAdapter(context: Context, val listener: RelatedAdapter.RelatedActionListener?) : BaseListAdapter2<Artist, RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Converted from dp once: 20dp at the row ends and 14dp between items.
     */
    private var edgeMargin = AppUtil.dpToPx(20f)
    private var itemMargin = AppUtil.dpToPx(14f)

    init {
        var artists = arrayListOf<Artist>()
        // Fifteen default-constructed artists fill the list when the adapter is created.
        for (i in 1..15) artists.add(Artist())
        resetData(artists as MutableList<Artist>)
        DataLogImpressionManager.registerAdapter(this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val artist = getItem(position) as Artist
        holder.itemView.tag = artist
        val artistHolder = holder as ArtistViewHolder
        artistHolder.nameView.text = artist.name
        artistHolder.coverView.setUrl(artist.coverUrl.getImgUrl(artistHolder.coverView))
        holder.itemView.tag = artist

        // Example with 15 items: position 0 gets left 20dp and right 0, positions 1 to 13 get left
        // 14dp and right 0, and position 14 gets left 14dp and right 20dp.
        val leftMargin = if (position > 0) itemMargin else edgeMargin
        artistHolder.itemView.applyMargins(leftMargin, position == getItems().size - 1)
    }

    /**
     * Both margins are set on every bind because a recycled view keeps the margins of its previous
     * position; layout params that are not MarginLayoutParams are left untouched.
     */
    private fun View.applyMargins(leftMargin: Int, applyEdge: Boolean) {
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            (layoutParams as ViewGroup.MarginLayoutParams).leftMargin = leftMargin
            if (applyEdge) {
                (layoutParams as ViewGroup.MarginLayoutParams).rightMargin = edgeMargin
            } else {
                (layoutParams as ViewGroup.MarginLayoutParams).rightMargin = 0
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.related_artist_list_item, parent, false)
        return ArtistViewHolder(view)
    }

    inner class ArtistViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val coverView = view.findViewById(R.id.artistCover) as AsyncImageView
        val nameView = view.findViewById(R.id.tvArtistsName) as TextView

        init {
            view.setOnClickListener(this)
        }

        /**
         * A view without an Artist tag, or a null listener, turns the click into a no-op.
         */
        override fun onClick(v: View?) {
            val artist = v?.tag as? Artist
            if (artist != null) listener?.onArtistClick(artist)
        }
    }
}
