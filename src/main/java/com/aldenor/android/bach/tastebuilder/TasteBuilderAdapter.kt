/*
 * Feeds a RecyclerView with a mixed list of one skip row, one title row and artist rows.
 * getItemViewType picks the row kind from each item's class, and onCreateViewHolder inflates the
 * matching layout. Only artist rows are bound with data: bindArtist sets the name, loads the
 * avatar and switches between the selected and unselected look. Row clicks go back through the
 * single OnTasteActionListener given to setListener. Selection state lives in each BoostArtist
 * item, not in the adapter.
 */
package com.aldenor.android.bach.tastebuilder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter2
import com.aldenor.android.bach.tastebuilder.net.BoostArtist
import com.aldenor.android.common.image.AsyncImageView

/**
 * Items are typed Any because the list mixes marker beans with BoostArtist objects.
 */
class TasteBuilderAdapter(private val context: Context) : BaseListAdapter2<Any, RecyclerView.ViewHolder>() {

    /**
     * onArtistClick receives only the adapter position, so the listener must look up the item
     * itself.
     */
    interface OnTasteActionListener {
        fun onArtistClick(position: Int)
        fun onSkip()
    }

    companion object {
        /**
         * View type ids; getItemViewType and onCreateViewHolder must agree on these values.
         */
        const val VIEW_TYPE_SKIP = 0
        const val VIEW_TYPE_TITLE = 1
        const val VIEW_TYPE_ARTIST = 2
    }

    private val inflater = LayoutInflater.from(context)
    /**
     * Stays null until setListener is called, and the safe calls drop any clicks made before then.
     */
    private var listener: OnTasteActionListener? = null

    fun setListener(listener: OnTasteActionListener) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        return when(getItem(position)) {
            is TasteBuilderViewModel.TasteBuilderSkipBean -> VIEW_TYPE_SKIP
            is TasteBuilderViewModel.TasteBuilderTitleBean -> VIEW_TYPE_TITLE
            else -> VIEW_TYPE_ARTIST
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            VIEW_TYPE_SKIP -> SkipViewHolder(inflater.inflate(R.layout.list_taste_builder_skip, parent, false))
            VIEW_TYPE_TITLE -> TitleViewHolder(inflater.inflate(R.layout.list_taste_builder_title, parent, false))
            else -> ArtistViewHolder(inflater.inflate(R.layout.list_taste_builder_artist, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skip and title rows show fixed layout content, so only artist rows need binding.
        if (holder !is SkipViewHolder && holder !is TitleViewHolder) {
            if (holder is ArtistViewHolder) {
                getItem(position).let {
                    if (it is BoostArtist) {
                        bindArtist(holder, it)
                    }
                }
            }
        }
    }

    private fun bindArtist(holder: ArtistViewHolder, artist: BoostArtist) {
        holder.nameView.text = artist.name
        // The image is reloaded only when the URL differs, so rebinding the same artist, as after
        // a selection toggle, does not restart the load.
        if (holder.avatar.getCurImageUrl() != artist.urlPic.getOriginImgUrl()) {
            holder.avatar.setUrl(artist.urlPic.getOriginImgUrl())
        }
        // When selected, the check icon shows, the name is fully opaque and the mask is removed.
        // When unselected, the icon is hidden, the name drops to 0.6 alpha and the mask covers the
        // avatar.
        if (artist.isSelected) {
            holder.selectIcon.visibility = View.VISIBLE
            holder.nameView.alpha = 1.0f
            holder.avatarMask.visibility = View.GONE
        } else {
            holder.selectIcon.visibility = View.GONE
            holder.nameView.alpha = 0.6f
            holder.avatarMask.visibility = View.VISIBLE
        }
    }

    inner class SkipViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private val skipView: View = view.findViewById(R.id.mSkip)

        init {
            // The whole row is the click target, not only the skip view.
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            listener?.onSkip()
        }
    }

    inner class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {}

    inner class ArtistViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val avatar: AsyncImageView = view.findViewById(R.id.mArtistAvatar)
        val avatarMask: View = view.findViewById(R.id.mArtistAvatarMask)
        val nameView: TextView = view.findViewById(R.id.mArtistName)
        val selectIcon: View = view.findViewById(R.id.selectIcon)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Reports the holder's current adapter position at click time, not the position it was
            // bound at.
            listener?.onArtistClick(adapterPosition)
        }
    }
}
