/*
 * Feeds a RecyclerView list of playlist choices headed by two fixed rows: a create row at position
 * 0 and a favorites row at position 1, with stored playlists from position 2 on. getItemViewType
 * maps positions to view types 0, 1 and 2, and onCreateViewHolder inflates a matching holder for
 * each type. onBindViewHolder fills in the favorites count or the playlist fields. Clicks on any
 * row go straight to the ChooseListener given at construction, and the immersion flag picks an
 * alternate layout for each of the three row types.
 */
package com.aldenor.android.bach.track

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter2
import com.aldenor.android.bach.common.db.PlaylistEntity as Playlist
import com.aldenor.android.common.image.AsyncImageView
import com.aldenor.android.common.AppUtil

class ChooseMenuAdapter(private val actionListener: ChooseMenuController.ChooseListener, private val immersion: Boolean) : BaseListAdapter2<Playlist, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(container: ViewGroup, type: Int): RecyclerView.ViewHolder {
        // View type 0 builds the create row, 1 the favorites row and any other value a playlist
        // row; the create row has no bound data.
        return when (type) {
            0 -> {
                val resId = if (immersion) R.layout.immersion_fragment_menu_choose_create
                else R.layout.fragment_menu_choose_create
                CreateHolder(LayoutInflater.from(container.context).inflate(resId, container, false))
            }
            1 -> {
                val resId = if (immersion) R.layout.immersion_fragment_menu_choose_favirate
                else R.layout.fragment_menu_choose_favirate
                FavoriteHolder(LayoutInflater.from(container.context).inflate(resId, container, false))
            }
            else -> {
                val resId = if (immersion) R.layout.immersion_playlist_list_item_content
                else R.layout.playlist_list_item_content
                PlaylistHolder(LayoutInflater.from(container.context).inflate(resId, container, false))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Positions 0 and 1 keep their own number as the type, and every later position collapses
        // to type 2, so position 5 gives 2.
        return if (position >= 2) 2 else position
    }

    // the create and favorite rows come before the playlists
    override fun getItemCount(): Int {
        return super.getItemCount() + 2
    }

    /**
     * Song total shown on the favorites row; setCount calls notifyDataSetChanged, which rebinds
     * every row, including that row at position 1.
     */
    private var count = 0
    fun setCount(count: Int) {
        this.count = count
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FavoriteHolder -> {
                holder.countView.text = "$count "+ AppUtil.context.getString(R.string.songs)
            }
            is PlaylistHolder -> {
                // Shifts past the two fixed rows: with three playlists, positions 2, 3 and 4 read
                // items 0, 1 and 2.
                val current = getItems()[position - 2]
                val songCount = current.trackCount

                // The tag carries the bound playlist so PlaylistHolder.onClick can read it back,
                // and each bind replaces the tag on a recycled holder.
                holder.itemView.tag = current
                holder.coverView.setUrl(current.urlCover.getImgUrl())
                holder.titleView.text = current.title
                holder.countView.text = "$songCount "+ AppUtil.context.getString(R.string.songs)
            }
        }
    }


    inner class CreateHolder(mView: View) : RecyclerView.ViewHolder(mView), View.OnClickListener {

        init {
            mView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            actionListener.onCreateClick()
        }
    }

    inner class FavoriteHolder(mView: View) : RecyclerView.ViewHolder(mView), View.OnClickListener {
        val countView: TextView = mView.findViewById(R.id.tvCount)

        init {
            mView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            actionListener.onFavoriteClick()
        }
    }

    inner class PlaylistHolder(mView: View) : RecyclerView.ViewHolder(mView), View.OnClickListener {
        val coverView: AsyncImageView = mView.findViewById(R.id.ivImage)
        val titleView: TextView = mView.findViewById(R.id.tvTitle)
        val countView: TextView = mView.findViewById(R.id.tvCount)

        init {
            mView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val entity = v.tag as Playlist
            actionListener.onPlaylistClick(entity)
        }
    }
}
