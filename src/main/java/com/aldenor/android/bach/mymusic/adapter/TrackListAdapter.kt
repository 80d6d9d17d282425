/*
 * Shows a list of tracks in a RecyclerView, with an optional header row at the top that holds
 * play-all, download and manage controls. setTracks replaces the backing list. onBindViewHolder
 * turns each adapter position into a track index and stores it in view tags. The inner holders
 * read those tags back on click and pass the index and the whole list to the page listener. As a
 * PlayingTrackListener, the adapter keeps the id of the playing track and rebinds every row when
 * it changes, so the matching row is drawn highlighted. Until setListener is called, every click
 * is ignored.
 */
package com.aldenor.android.bach.mymusic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.PlayingTrackListener
import com.aldenor.android.bach.device.DownloadQuotaManager
import com.aldenor.android.bach.mymusic.adapter2.TrackHolder
import com.aldenor.android.bach.search.list.TrackListPage

/**
 * showPlayAll decides whether position 0 is the header, and it also changes the position-to-index
 * mapping used when binding and counting.
 */
class TrackListAdapter(context: Context, private val showPlayAll: Boolean = true) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    PlayingTrackListener
{
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    // This is the adapter's own copy of the tracks, and the click handlers pass this same list to
    // the listener.
    private val tracks = ArrayList<Track>()
    private var listener: TrackListPage.TrackPageListener? = null
    // This is the id compared against each row in bindTrack; null means no row is highlighted.
    private var highlightedTrackId: String? = null

    // viewType 1 inflates a track row, and any other value, which is only 0 from getItemViewType,
    // inflates the header.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = inflater.inflate(R.layout.track_list_item_song, parent, false)
            TrackItemHolder(view)
        } else {
            val view = inflater.inflate(R.layout.common_playall_and_download, parent, false)
            PlayAllHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // The header is counted only when it is enabled and there is at least one track, so 5
        // tracks give 6 items and an empty list gives 0 rather than a lone header.
        return if (showPlayAll && tracks.isNotEmpty()) tracks.size + 1 else tracks.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TrackItemHolder) {
            // The header shifts positions by one, so position 3 binds tracks[2]. The tags hold the
            // track index for the click handlers. The track index plus one is passed on as the
            // displayed number.
            val index = if (showPlayAll) position - 1 else position
            val track = tracks[index]
            holder.itemView.tag = index
            holder.moreButton.tag = index
            holder.bindTrack(track, index + 1, highlightedTrackId)
        } else if (holder is PlayAllHolder) {
            // The header shows the full track count, for example "(5)".
            holder.countView.text = "(${tracks.size})"
            // Without download quota the button is only dimmed; its click listener stays attached,
            // so clicks still reach onTracksAdded.
            if (DownloadQuotaManager.isDownloadAllowed()) {
                holder.downloadButton.alpha = 1.0f
            } else {
                holder.downloadButton.alpha = 0.6f
            }
        }
    }

    // Position 0 holds the play-all header, every other position a track
    override fun getItemViewType(position: Int): Int {
        return if (showPlayAll && position == 0) {
            0
        } else {
            1
        }
    }

    // The tracks are copied into this adapter's list, so the caller's list is not held.
    fun setTracks(tracks: List<Track>) {
        this.tracks.clear()
        this.tracks.addAll(tracks)
        notifyDataSetChanged()
    }

    fun setListener(listener: TrackListPage.TrackPageListener) {
        this.listener = listener
    }

    // Scans the list linearly and returns true if any track has the given id.
    override fun isCached(trackId: String): Boolean {
        tracks.forEach {
            if (it.getTrackId() == trackId) {
                return true
            }
        }

        return false
    }

    override fun onTrackPlaying(trackId: String) {
        // Every row is rebound so the old highlighted row loses its colour and the new one gains
        // it.
        highlightedTrackId = trackId
        notifyDataSetChanged()
    }

    override fun onTrackStopped(stoppedTrackId: String) {
        // The highlight is cleared whatever id is passed in.
        highlightedTrackId = null
        notifyDataSetChanged()
    }

    override fun onIdle() {
        highlightedTrackId = null
        notifyDataSetChanged()
    }

    // Returns true while a track id is held for highlighting.
    override fun isActive(): Boolean {
        return highlightedTrackId != null
    }

    private inner class TrackItemHolder(view: View) : TrackHolder(view) {
        override fun onClick(v: View) {
            // Both the row and its more button carry the track index tag, so either click source
            // gives the same index.
            val index = v.tag as Int
            if (v.id == R.id.ivMore) {
                listener?.showTrackMenu(index, tracks)
            } else {
                listener?.playTrackAt(index, tracks)
            }
        }

        override fun onLongClick(v: View?): Boolean {
            // A long press opens the same track menu as the more button, and returning true
            // consumes the event.
            val index = v?.tag as Int
            listener?.showTrackMenu(index, tracks)
            return true
        }
    }

    private inner class PlayAllHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        private val playAllIcon: View = view.findViewById(R.id.ivPlayAll)
        private val playAllPrefix: View = view.findViewById(R.id.tvPlayAllPrefix)
        val countView: TextView = view.findViewById(R.id.tvPlayAllCount)
        val downloadButton: View = view.findViewById(R.id.ivDownload)
        private val managerButton: View = view.findViewById(R.id.ivManager)

        init {
            countView.setOnClickListener(this)
            playAllIcon.setOnClickListener(this)
            playAllPrefix.setOnClickListener(this)
            downloadButton.setOnClickListener(this)
            managerButton.setOnClickListener(this)
        }

        /**
         * Download and manage report onTracksAdded and onTracksRemoved, while the play icon,
         * prefix and count all report onTracksReplaced; each passes the full track list.
         */
        override fun onClick(v: View?) {
            if (v === downloadButton) {
                listener?.onTracksAdded(tracks)
            } else if (v === managerButton) {
                listener?.onTracksRemoved(tracks)
            } else if (v === playAllIcon || v === playAllPrefix || v === countView) {
                listener?.onTracksReplaced(tracks)
            }
        }
    }

    companion object {

    }

}
