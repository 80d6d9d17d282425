/*
 * Shows a track's action menu in a RecyclerView: one header row with song and artist names, then
 * icon-and-label action rows. getItemViewType maps each entry to a view type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. Action rows keep their MenuItem in
 * the view tag, so the one shared click listener can pass it to the OnMenuItemClickListener given
 * to the constructor.
 */
package com.aldenor.android.bach.track

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter2
import com.aldenor.android.bach.device.DownloadQuotaManager

class MenuAdapter(private val actionListener: OnMenuItemClickListener) : BaseListAdapter2<MenuAdapter.MenuEntry, RecyclerView.ViewHolder>() {

    /**
     * The view type i comes from getItemViewType: 0 gets the header layout, and any other value
     * gets the action-row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return when (i) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.menu_header, parent, false)
                HeadViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.menu_item, parent, false)
                var viewHolder = MenuItemViewHolder(view)
                viewHolder
            }
        }
    }

    /**
     * HeadItem maps to 0 and every other MenuEntry to 1; the casts in onBindViewHolder hold only
     * while this stays in step with onCreateViewHolder.
     */
    override fun getItemViewType(i: Int) = when (getItem(i)) {
        is HeadItem -> 0
        else -> {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is MenuItemViewHolder) {

            val item = getItem(i) as MenuItem
            holder.iconView.setImageResource(item.icon)
            holder.titleView.setText(item.label)

            // itemClickListener reads this tag back, so it is set on every bind; otherwise a
            // recycled row would report the item it showed before.
            holder.itemView.tag = item

            // The download row is dimmed while DownloadQuotaManager refuses downloads; the else
            // branch resets alpha because recycled holders keep their last value.
            if(!DownloadQuotaManager.isDownloadAllowed() && (item.label == R.string.common_track_menu_download)) {
                holder.titleView.alpha = 0.6f
                holder.iconView.alpha = 0.6f
            } else {
                holder.titleView.alpha = 1f
                holder.iconView.alpha = 1f
            }
        } else if (holder is HeadViewHolder){
            val item = getItem(i) as HeadItem
            holder.trackNameView.setText(item.songName)
            holder.artistNameView.setText(item.author)
        }
    }

    interface MenuEntry

    data class HeadItem(
            var songName: String,
            var author: String
    ) : MenuEntry

    data class MenuItem(
            val icon: Int,
            val label: Int
    ) : MenuEntry

    interface OnMenuItemClickListener {
        fun onMenuItemClick(item: MenuItem)
    }

    private val itemClickListener = View.OnClickListener { view ->
        val item = view.tag as MenuItem
        actionListener.onMenuItemClick(item)
    }

    /**
     * Inner class so its init block can reach the adapter's itemClickListener, which is attached
     * once per created holder rather than on every bind.
     */
    inner class MenuItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val iconView: ImageView = mView.findViewById(R.id.ivIcon)
        val titleView: TextView = mView.findViewById(R.id.tvTitle)

        init {
            mView.setOnClickListener(itemClickListener)
        }
    }

    inner class HeadViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val trackNameView: TextView = rootView.findViewById(R.id.tvTrackName)
        val artistNameView: TextView = rootView.findViewById(R.id.tvArtistName)
    }

}
