/*
 * Lays out a RecyclerView of tracks in one of two modes chosen by isSearch. In search mode with
 * artists, position 0 is a top-result header, positions 1 to artists.size are artist rows and
 * tracks follow; with no artists, every row is a track. Outside search mode, position 0 is a
 * play-all bar and tracks follow. Row taps go to the TrackPageListener set through setListener,
 * using tags written during binding. Playback callbacks store the playing track id and redraw
 * every row so that title can be tinted.
 */
package com.aldenor.android.bach.search.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.PlayingTrackListener
import com.aldenor.android.bach.device.DownloadQuotaManager
import com.aldenor.android.bach.search.list.TrackListPage.TrackPageListener
import com.aldenor.android.common.image.AsyncImageView

class SearchTrackAdapter(private val context: Context, private val isSearch: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PlayingTrackListener {
    inner class ArtistViewHolder(view: View) : RecyclerView.ViewHolder(view),
            View.OnClickListener {
        val coverImage = view.findViewById<View>(R.id.ivImage) as AsyncImageView
        val titleView = view.findViewById<View>(R.id.tvTitle) as TextView
        val countView = view.findViewById<View>(R.id.tvCount) as TextView
        val arrowIcon = view.findViewById<View>(R.id.ivArrow)

        init {
            this.itemView.setOnClickListener(this)
        }

        /**
         * The clicked view is itemView, whose tag onBindViewHolder sets to the bound ArtistEntity;
         * the index argument is always 0 here.
         */
        override fun onClick(v: View?) {
            if (v != null) {
                listener?.onArtistClick(v.tag as ArtistEntity, 0)
            }
        }
    }

    /**
     * Three views (icon, prefix and count) all replace the queue with the whole list; the download
     * icon adds it and the manager icon removes it, each passing the adapter's own tracks list.
     */
    private inner class PlayAllViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val playAllIcon: View = view.findViewById(R.id.ivPlayAll)
        private val playAllPrefix: View = view.findViewById(R.id.tvPlayAllPrefix)
        val playAllCount: TextView = view.findViewById(R.id.tvPlayAllCount)
        val downloadIcon: View = view.findViewById(R.id.ivDownload)
        private val managerIcon: View = view.findViewById(R.id.ivManager)

        override fun onClick(v: View?) {
            if (v == downloadIcon) {
                listener?.onTracksAdded(tracks)
            } else if (v == managerIcon) {
                listener?.onTracksRemoved(tracks)
            } else if (v == playAllIcon || v == playAllPrefix || v == playAllCount) {
                listener?.onTracksReplaced(tracks)
            }
        }

        init {
            playAllCount.setOnClickListener(this)
            playAllIcon.setOnClickListener(this)
            playAllPrefix.setOnClickListener(this)
            downloadIcon.setOnClickListener(this)
            managerIcon.setOnClickListener(this)
        }
    }

    private inner class TopResultViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class TrackViewHolder(view: View) : RecyclerView.ViewHolder(view),
            View.OnClickListener, View.OnLongClickListener {
        val coverImage = view.findViewById<View>(R.id.ivAlbumCover) as AsyncImageView
        val songName = view.findViewById<View>(R.id.tvSongName) as TextView
        val artistName = view.findViewById<View>(R.id.tvArtistName) as TextView
        val albumName = view.findViewById<View>(R.id.tvAlbumName) as TextView
        val moreButton = view.findViewById<View>(R.id.ivMore) as ImageView
        val explicitTag = view.findViewById<View>(R.id.tvExplicit) as TextView

        init {
            view.setOnClickListener(this)
            moreButton.setOnClickListener(this)
            view.setOnLongClickListener(this)
        }

        /**
         * The tag is an index into tracks, not the adapter position, so the listener can index the
         * list directly.
         */
        override fun onClick(v: View) {
            val position = v.tag as Int
            if (v.id == R.id.ivMore) {
                listener?.showTrackMenu(position, tracks)
            } else {
                listener?.playTrackAt(position, tracks)
            }
        }

        override fun onLongClick(v: View?): Boolean {
            // Only itemView has a long-click listener, so this opens the same menu as ivMore;
            // returning true consumes the event so no click follows.
            listener?.showTrackMenu(v?.tag as Int, tracks)
            return true
        }
    }

    /**
     * Any view type not matched in onCreateViewHolder, including VIEW_TYPE_ARTIST, falls to its
     * else branch and builds an ArtistViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_ARTIST = 0
        private const val VIEW_TYPE_PLAY_ALL = 3
        private const val VIEW_TYPE_TOP_RESULT = 2
        private const val VIEW_TYPE_TRACK = 1
    }

    /**
     * Null while nothing plays; each bound track id is compared against it.
     */
    private var playingTrackId: String? = null
    private val artists = ArrayList<ArtistEntity>()
    private val inflater = LayoutInflater.from(this.context)
    private var listener: TrackPageListener? = null
    /**
     * Primary tints the title of the playing track and secondary tints every other title.
     */
    private val primaryColor: Int = this.context.resources.getColor(R.color.color_set_c1)
    private val secondaryColor: Int = this.context.resources.getColor(R.color.color_set_c2)
    private val tracks = ArrayList<Track>()

    /**
     * None of the data setters notify the RecyclerView, so the caller must refresh it after
     * changing data.
     */
    fun setTracks(tracks: List<Track>) {
        this.tracks.clear()
        this.tracks.addAll(tracks)
    }

    fun setArtists(data: List<ArtistEntity>) {
        artists.clear()
        artists.addAll(data)
    }

    fun isTrackListEmpty(): Boolean {
        return tracks.isEmpty()
    }

    fun setListener(listener: TrackPageListener) {
        this.listener = listener
    }

    /**
     * Linear scan; true when any track in the current list has this id.
     */
    override fun isCached(trackId: String): Boolean {
        return tracks.firstOrNull { it.getTrackId() == trackId } != null
    }

    /**
     * Redraws the whole list because the previously tinted row's position is not kept.
     */
    override fun onTrackPlaying(trackId: String) {
        playingTrackId = trackId
        notifyDataSetChanged()
    }

    /**
     * The stopped id is ignored, and whatever is playing is cleared.
     */
    override fun onTrackStopped(stoppedTrackId: String) {
        playingTrackId = null
        notifyDataSetChanged()
    }

    override fun onIdle() {
        playingTrackId = null
        notifyDataSetChanged()
    }

    override fun isActive(): Boolean {
        return playingTrackId != null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TRACK -> {
                TrackViewHolder(inflater.inflate(R.layout.search_list_item_song, parent, false))
            }
            VIEW_TYPE_TOP_RESULT -> {
                TopResultViewHolder(inflater.inflate(R.layout.search_list_item_search_top_result, parent, false))
            }
            VIEW_TYPE_PLAY_ALL -> {
                PlayAllViewHolder(inflater.inflate(R.layout.common_playall_and_download, parent, false))
            }
            else -> ArtistViewHolder(inflater.inflate(R.layout.page_list_item_artist, parent, false))
        }
    }

    /**
     * Example: search mode with 3 artists and 10 tracks gives 10 + 3 + 1 = 14 rows, the extra one
     * being the top-result header; with no artists it gives 10; outside search mode it gives 11,
     * including the play-all bar.
     */
    override fun getItemCount(): Int {
        if (isSearch) {
            return tracks.size + if (artists.size <= 0) 0 else artists.size + 1
        }
        return tracks.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TrackViewHolder) {
            // Track rows come after the header rows (top result and artists, or the play-all bar)
            var realPos = position
            if (isSearch) {
                if (artists.size > 0) {
                    realPos = position - artists.size - 1
                }
            } else {
                realPos = position - 1
            }
            // Example: search mode with 2 artists at adapter position 5 gives realPos 5 - 2 - 1 =
            // 2, the third track.
            val track = tracks[realPos]
            holder.explicitTag.visibility = if (track.isExplicit()) View.VISIBLE else View.GONE
            val album = track.getAlbum()
            if (album != null) {
                holder.coverImage.setUrl(album.urlPic.getImgUrl())
                holder.albumName.text = album.name
            }
            // Both tags get the list index so that either click path reports the same track.
            holder.itemView.tag = realPos
            holder.moreButton.tag = realPos
            holder.songName.text = track.getName()
            holder.artistName.text = track.getAllArtistName()
            if (track.getTrackId() == playingTrackId) {
                holder.songName.setTextColor(primaryColor)
            } else {
                holder.songName.setTextColor(secondaryColor)
            }
        } else if (holder is ArtistViewHolder) {
            // Artist rows start at position 1, right after the top-result header, hence the minus
            // one.
            val artist = artists.get(position - 1)
            holder.itemView.tag = artist
            holder.titleView.text = artist.name
            holder.coverImage.setUrl(artist.picUrl.getImgUrl(holder.coverImage))
            // Builds one line from the follower count, a separator string and the track count,
            // joined by spaces.
            holder.countView.text = artist.countCollected.toString() + " " + context.getString(R.string.followers) + " " + context.getString(R.string.point_separation) + " " + artist.countTracks.toString() + " " + context.getString(R.string.songs)
            holder.arrowIcon.visibility = View.VISIBLE
        } else if (holder is PlayAllViewHolder && !isSearch) {
            // Example: 12 tracks shows " (12)" after the prefix.
            holder.playAllCount.text = StringBuilder().append(" (").append(tracks.size).append(")").toString()
            // When the quota disallows downloads the icon is only dimmed; it stays clickable and
            // still calls onTracksAdded.
            if (DownloadQuotaManager.isDownloadAllowed()) {
                holder.downloadIcon.alpha = 1.0f
            } else {
                holder.downloadIcon.alpha = 0.6f
            }
        }
    }

    /**
     * Example: search mode with 2 artists maps position 0 to top result, positions 1 and 2 to
     * artists and positions 3 and above to tracks.
     */
    override fun getItemViewType(position: Int): Int {
        if (isSearch) {
            if (artists.size <= 0) {
                return VIEW_TYPE_TRACK
            }
            if (position == 0) {
                return VIEW_TYPE_TOP_RESULT
            }
            return if (position <= artists.size) VIEW_TYPE_ARTIST else VIEW_TYPE_TRACK
        }
        return when (position) {
            0 -> VIEW_TYPE_PLAY_ALL
            else -> VIEW_TYPE_TRACK
        }
    }

    /**
     * Adds to the end of the current tracks without clearing them, so earlier indices stay valid.
     */
    fun appendTracks(data: List<Track>) {
        tracks.addAll(data)
    }
}
