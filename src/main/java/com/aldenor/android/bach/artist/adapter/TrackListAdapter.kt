/*
 * Binds a list of Track rows to views and highlights the row whose track is playing. setTracks
 * copies tracks into the backing list, and getView fills each row with its index, name, artists,
 * explicit badge and a more button that calls the optional listener. Playback events arrive
 * through PlayerEventObserver, which is built with this adapter as its PlayingTrackListener.
 * register and unregister forward to that observer. Each event updates playingTrackId and calls
 * notifyDataSetChanged, so getView recolors the rows.
 */
package com.aldenor.android.bach.artist.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.PlayerEventObserver
import com.aldenor.android.bach.common.utils.PlayingTrackListener

class TrackListAdapter(private val context: Context, private val listener: TrackListAdapter.TrackMoreListener?) : BaseListAdapter(), PlayingTrackListener {
    /**
     * This adapter is passed in as the listener; the observer is reached only through register()
     * and unregister() below.
     */
    private val playerBinder = PlayerEventObserver(this)
    /**
     * Owned by the adapter; setTracks copies into it, so later changes to the caller's list do not
     * show here.
     */
    private val tracks = ArrayList<Track>()

    override fun getItem(position: Int): Any? {
        return getTrack(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Recycled views keep their old colors, so every branch below sets all text colors again;
        // otherwise a row that was once highlighted would stay highlighted.
        val view = convertView ?: View.inflate(context, R.layout.track_list_item_song, null)
        val track = getTrack(position)
        // getTrack returns null past the end, and the view is then returned unbound.
        if (track != null) {
            val tvSongIndex: TextView = view.findViewById(R.id.tvSongIndex)
            // The index is 1-based: position 0 shows "1".
            tvSongIndex.text = (position + 1).toString()

            val tvSongName: TextView = view.findViewById(R.id.tvSongName)
            tvSongName.text = track.getName()

            val tvPeopleName: TextView = view.findViewById(R.id.tvPeopleName)
            tvPeopleName.text = track.getAllArtistName()

            val ivMore: ImageView = view.findViewById(R.id.ivMore)
            ivMore.setOnClickListener {
                listener?.onMoreClick(track)
            }

            val tvExplict: TextView = view.findViewById(R.id.tvExplicit)
            tvExplict.visibility = if (track.isExplicit()) View.VISIBLE else View.GONE

            // Tracks without hasVid are drawn entirely in c9 and never get the playing highlight,
            // since that check sits only in the else branch.
            if (!track.hasVid()) {
                val tvSongIndex: TextView = view.findViewById(R.id.tvSongIndex)
                tvSongIndex.setTextColor(context.resources.getColor(R.color.color_set_c9))

                val tvSongName: TextView = view.findViewById(R.id.tvSongName)
                tvSongName.setTextColor(context.resources.getColor(R.color.color_set_c9))

                val tvPeopleName: TextView = view.findViewById(R.id.tvPeopleName)
                tvPeopleName.setTextColor(context.resources.getColor(R.color.color_set_c9))
            } else {
                val tvSongIndex: TextView = view.findViewById(R.id.tvSongIndex)
                tvSongIndex.setTextColor(context.resources.getColor(R.color.color_set_c13))

                val tvSongName: TextView = view.findViewById(R.id.tvSongName)
                tvSongName.setTextColor(context.resources.getColor(R.color.color_set_c2))

                val tvArtistName: TextView = view.findViewById(R.id.tvPeopleName)
                tvArtistName.setTextColor(context.resources.getColor(R.color.color_set_c3))

                // applyTextColor repeats this comparison, so here it always paints the index and
                // name in the playing color; the artist name stays c3.
                if (track.getTrackId() == playingTrackId) {
                    applyTextColor(track.getTrackId(),
                        view.findViewById(R.id.tvSongIndex),
                        view.findViewById(R.id.tvSongName))
                }
            }
        }
        return view
    }

    fun getTrack(i: Int): Track? {
        return if (i >= tracks.size) {
            null
        } else {
            tracks[i]
        }
    }

    /**
     * Ids follow the position, not the track, so the same id can name a different track after
     * setTracks.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return tracks.size
    }

    //监听播放相关事件
    fun register() {
        playerBinder.register()
    }

    fun unregister() {
        playerBinder.unregister()
    }

    /**
     * True when any loaded track has this id, found by a linear scan.
     */
    override fun isCached(trackId: String) = tracks.firstOrNull { it.getTrackId() == trackId } != null

    /**
     * An empty string means nothing is playing; isActive and onIdle rely on this.
     */
    private var playingTrackId: String = ""
    override fun onTrackPlaying(trackId: String) {
        // A repeated event for the same track skips the redraw.
        if (playingTrackId != trackId) {
            playingTrackId = trackId
            notifyDataSetChanged()
        }
    }

    //当前是否播放状态
    override fun isActive(): Boolean {
        return playingTrackId.isNotEmpty()
    }

    /**
     * Takes any number of views; when none are passed, nothing changes.
     */
    fun applyTextColor(trackId: String, vararg views: TextView) {
        val playingColor = context.resources.getColor(R.color.color_set_c1)
        val defaultColor = context.resources.getColor(R.color.color_set_c2)
        if (trackId == playingTrackId) { //playing
            if (!views.isNullOrEmpty()) {
                for (view in views) {
                    view.setTextColor(playingColor)
                }
            }
        } else {
            if (!views.isNullOrEmpty()) {
                for (view in views) {
                    view.setTextColor(defaultColor)
                }
            }
        }
    }


    /**
     * Only the stop of the highlighted track clears the highlight; stops for other ids are
     * ignored.
     */
    override fun onTrackStopped(stoppedTrackId: String) {
        if (playingTrackId == stoppedTrackId) {
            onIdle()
        }
    }

    override fun onIdle() {
        playingTrackId = ""
        notifyDataSetChanged()
    }

    /**
     * The list is not redrawn here, so notifyDataSetChanged is needed afterwards for the change to
     * show.
     */
    fun setTracks(tracks: List<Track>) {
        this.tracks.clear()
        this.tracks.addAll(tracks)
    }

    /**
     * Receives the Track of the row whose more icon was tapped.
     */
    interface TrackMoreListener {
        fun onMoreClick(track: Track)
    }
}
