/*
 * Shows Track rows for local music and turns taps into LocalMusicAdapterListener calls. convert
 * fills each row, highlights the track PlayerController reports as playing, and stores the Track
 * as a tag that onClick later reads back. Tapping the operation icon and long-pressing a row both
 * reach onOperationClick, while a plain row tap reaches onItemClick.
 */
package com.aldenor.android.bach.mymusic.download.localmusic

import android.view.View
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.playing.service.PlayerController
import com.bytedance.common.utility.Logger
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LocalMusicAdapter(private val listener: LocalMusicAdapterListener)
    : BaseQuickAdapter<Track, BaseViewHolder>(R.layout.my_music_download_info_item),
        View.OnClickListener, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener {

    /**
     * The adapter registers itself for row taps and long presses, so the listener receives every
     * row event through the overrides below.
     */
    init {
        setOnItemClickListener(this)
        setOnItemLongClickListener(this)
    }

    companion object {
        const val TAG = "LocalMusicAdapter"
    }

    interface LocalMusicAdapterListener {
        fun onOperationClick(item: Track)
        fun onItemClick(data: List<Track>, position: Int)
    }

    override fun onClick(v: View?) {
        // Only a Track tag, set in convert, is forwarded; a null view or any other tag is ignored.
        when (val operation = v?.tag) {
            is Track -> listener.onOperationClick(operation)
        }
    }

    override fun convert(holder: BaseViewHolder, entity: Track) {
        // The row number skips header rows and starts from 1: adapterPosition 3 with one header
        // shows "3".
        holder.setText(R.id.tvDownloadItemNumber,
                (holder.adapterPosition - headerLayoutCount + 1).toString())
        holder.setText(R.id.tvTrackName, entity.getName())
        holder.setText(R.id.tvArtistsName, entity.getArtistWithAlbum())
        holder.setImageResource(R.id.ivDownloadOperationIcon, R.drawable.common_track_list_more)
        holder.setVisible(R.id.ivDownloadOperationIcon, true)
        holder.setVisible(R.id.ivPending, false)
        holder.setVisible(R.id.ivDownloadProgress, false)
        val explicit: TextView? = holder.getView<TextView>(R.id.tvExplicit)
        // By default the number uses c13 and the name uses c2; the playing track uses c1 for both.
        var color = mContext.resources.getColor(R.color.color_set_c13)
        var color2 = mContext.resources.getColor(R.color.color_set_c2)

        // Highlight the row of the track that is currently playing
        PlayerController.getCurrentTrack()?.let {
            // Rows are recycled, so the default colors above must be reassigned on every bind, or
            // an old highlight would stay on a reused row.
            if (it == entity) {
                color = mContext.resources.getColor(R.color.color_set_c1)
                color2 = color
            }
        }
        holder.setTextColor(R.id.tvDownloadItemNumber, color)
        holder.setTextColor(R.id.tvTrackName, color2)
        explicit?.visibility = if (entity.isExplicit()) View.VISIBLE else View.GONE
        holder.setTag(R.id.rlMyMusicDownloadInfoItem, entity)
        // onClick reads the Track back from this tag, so the tag and the listener must be set
        // together.
        holder.setTag(R.id.ivDownloadOperationIcon, entity)
        holder.setOnClickListener(R.id.ivDownloadOperationIcon, this)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (adapter is LocalMusicAdapter) {
            // The listener receives the whole backing list and the tapped index, not just the one
            // Track.
            listener.onItemClick(adapter.data, position)
        }
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
        Logger.debug(TAG, "position $position")
        if (adapter is LocalMusicAdapter) {
            (adapter.getItem(position) as? Track)?.let {
                listener.onOperationClick(it)
            }
        }
        // Returning true consumes the long press, so no plain item click follows it.
        return true
    }
}
