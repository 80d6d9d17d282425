/*
 * Turns a related-content feed result into one flat list of typed rows for a RecyclerView: a
 * horizontal artist strip, section titles, numbered song rows, album/playlist covers two to a row,
 * or a single no-result or network-error row. bindRelatedInfo, showNoResult and showNetworkError
 * rebuild items and replace relatedInfo, and getItemViewType, onCreateViewHolder and
 * onBindViewHolder then read items by position. Song rows carry a zero-based tag that click
 * handlers pass, with relatedInfo.tracks, to the nullable RelatedActionListener. The adapter hands
 * itself as the PlayingTrackListener to a PlayerEventObserver; its callbacks set currentTrackId
 * and redraw so highlightTexts can colour the playing song. resumePlayback and pausePlayback
 * register and unregister that observer.
 */
package com.aldenor.android.bach.playing.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.ArtistInfo
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.bach.common.repository.RelatedInfoRepository.FeedResult
import com.aldenor.android.bach.common.touch.ScaleTouchListener
import com.aldenor.android.bach.common.utils.PlayerEventObserver
import com.aldenor.android.bach.common.utils.PlayingTrackListener
import com.aldenor.android.common.BaseInfo
import com.aldenor.android.common.image.AsyncImageView

class RelatedAdapter(val context: Context, val listener: RelatedActionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PlayingTrackListener {

    /**
     * Also used for EVENT_RELATED_TRACK and EVENT_RELATED_TRACK_SET title rows, and for any view
     * type that onCreateViewHolder does not match.
     */
    class SectionTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView : TextView = view.findViewById(R.id.title)
    }

    inner class NoResultViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Inner so the click can reach the adapter's listener; nothing happens when that listener is
     * null.
     */
    inner class NetworkErrorViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val retryButton: Button = view.findViewById(R.id.btnNetworkRefresh)
        init {
            retryButton.setOnClickListener(this) // trigger retry
        }

        override fun onClick(p0: View?) {
            listener?.onRetryClick()
        }

    }

    /**
     * Every instance attaches the same shared relatedArtistAdapter, so binding any artist row
     * replaces the data shown by all of them.
     */
    inner class ArtistListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val artistList: RecyclerView = view.findViewById(R.id.artistView)
        val title: TextView = view.findViewById(R.id.title)

        init {
            artistList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // First access to the lazy property creates the artist adapter, so it only exists once
            // an artist row has been created.
            artistList.adapter = relatedArtistAdapter
        }
    }

    inner class SongViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {
        val indexView:TextView = view.findViewById(R.id.tvSongIndex)
        val nameView: TextView = view.findViewById(R.id.tvSongName)
        val artistView: TextView = view.findViewById(R.id.tvPeopleName)
        val moreButton: ImageView = view.findViewById(R.id.ivMore)
        val explicitView: TextView = view.findViewById(R.id.tvExplicit)

        init {
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
            moreButton.setOnClickListener(this)
        }

        /**
         * Long press on a row behaves like the More button, reporting the row's zero-based track
         * index.
         */
        override fun onLongClick(p0: View?): Boolean {
            p0?.tag?.let {
                if(it is Int) {
                    // The tag counts only feed entries that were TrackInfo, so it equals a
                    // position in relatedInfo.tracks when every entry is a TrackInfo.
                    listener?.onMoreClick(it, relatedInfo?.tracks)
                }
            }
            // Returning true consumes the long press.
            return true
        }

        /**
         * The row and its More button share this handler, and the view id decides which listener
         * method runs; both views carry the same index tag.
         */
        override fun onClick(p0: View?) {
            p0?.tag?.let {
                if (it is Int) { // item click
                    when (p0.id) {
                        R.id.ivMore -> listener?.onMoreClick(it, relatedInfo?.tracks)
                        else -> listener?.onItemClick(it, relatedInfo?.tracks)
                    }
                }
            }
        }
    }

    /**
     * Common shape for album and playlist cells, built by buildCoverInfo; only name, cover and
     * peopleName are read when binding.
     */
    class CoverInfo(val name: String, val cover: UrlInfo, private val time: Long, private  val countOfTracks: Int, val peopleName: String)

    inner class TrackSetViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val leftView: View = view.findViewById(R.id.llCoverLeft)
        val leftCover: AsyncImageView = leftView.findViewById(R.id.ivCover)
        val leftTitle: TextView = leftView.findViewById(R.id.tvCover)
        val leftInfo: TextView = leftView.findViewById(R.id.tvAlbumInfo)

        val rightView: View = view.findViewById(R.id.llCoverRight)
        val rightCover: AsyncImageView = rightView.findViewById(R.id.ivCover)
        val rightTitle: TextView = rightView.findViewById(R.id.tvCover)
        val rightInfo: TextView = rightView.findViewById(R.id.tvAlbumInfo)


        init {
            leftView.setOnClickListener(this)
            rightView.setOnClickListener(this)
        }

        /**
         * Each cell's tag holds the album or playlist object set during binding; a tag that is not
         * a BaseInfo is ignored.
         */
        override fun onClick(p0: View?) {
            val info = p0?.tag as? BaseInfo
            if (info !=null) {
                listener?.onCoverClick(info)
            }
        }

    }

    /**
     * Values of RelatedItem.type and of the view type. TRACK and TRACK_SET mark section title
     * rows, while SONG and SET_COVERS mark their content rows.
     */
    companion object {
        const val EVENT_RELATED_ARTIST = 0
        const val EVENT_RELATED_TRACK_SET = 1
        const val EVENT_RELATED_TRACK = 2
        const val EVENT_RELATED_TRACK_SONG = 3
        const val EVENT_RELATED_TRACK_SET_COVERS = 4
        const val EVENT_NO_RESULT = 5
        const val EVENT_NETWORK_ERROR = 6
    }

    private val inflater = LayoutInflater.from(context)
    private val items = ArrayList<RelatedItem>()
    private val relatedArtistAdapter by lazy { RelatedArtistAdapter(context, listener) }
    /**
     * Replaced by every bind or show call; the click handlers and isCached read it.
     */
    var relatedInfo : FeedResult? = null
        private set

    /**
     * One-based song number, reset at the start of each bind and stored as RelatedItem.second of
     * each song row.
     */
    private var songIndex = 1
    /**
     * An empty string means no track is highlighted; isActive and onIdle rely on this.
     */
    private var currentTrackId = ""
    private val playbackController = PlayerEventObserver(this)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is SectionTitleViewHolder -> holder.titleView.text = item.first as? String
            is SongViewHolder -> {
                // Missing values fall back to an empty Track and index 0, which gives a tag of -1.
                val track = (item.first ?: Track()) as Track
                val trackIndex = (item.second ?: 0) as Int
                // Tracks without a vid are dimmed. Both branches set alpha because recycled
                // holders keep the previous row's values.
                if (!track.hasVid()) {
                    holder.indexView.alpha = 0.3f
                    holder.nameView.alpha = 0.3f
                    holder.artistView.alpha = 0.3f
                    holder.moreButton.alpha = 0.3f
                } else {
                    holder.indexView.alpha = 1.0f
                    holder.nameView.alpha = 1.0f
                    holder.artistView.alpha = 1.0f
                    holder.moreButton.alpha = 1.0f
                }
                holder.explicitView.visibility = if (track.isExplicit()) View.VISIBLE else View.GONE
                holder.indexView.text = trackIndex.toString()
                // Zero-based tag for click handlers: song number 3 is tagged 2.
                holder.itemView.tag = trackIndex - 1
                holder.moreButton.tag = trackIndex - 1
                holder.nameView.text = track.getName()
                holder.artistView.text = track.getArtistWithAlbum()
                highlightTexts(track.getTrackId(), holder.indexView, holder.nameView)
            }

            is TrackSetViewHolder -> {
                // A missing left or right entry, such as the last pair of an odd-length list,
                // becomes INVISIBLE rather than GONE, so the remaining cell keeps its half-width
                // position.
                val left = item.first as? BaseInfo
                if (left != null) {
                    (left as? BaseInfo)?.let {
                        buildCoverInfo(it)
                    }?.let { info ->
                        holder.leftView.visibility = View.VISIBLE
                        holder.leftCover.setUrl(info.cover.getImgUrl(holder.leftCover))
                        holder.leftTitle.text = info.name
                        holder.leftInfo.text = info.peopleName
                        holder.leftView.tag = item.first
                        // A fresh ScaleTouchListener is attached on each bind, replacing the one
                        // from the previous binding of this holder.
                        holder.leftView.setOnTouchListener(ScaleTouchListener(holder.leftCover))
                    }
                } else {
                    holder.leftView.visibility = View.INVISIBLE
                }

                val right = item.second as? BaseInfo
                if (right != null) {
                    (right as? BaseInfo)?.let {
                        buildCoverInfo(it)
                    }?.let { info ->
                        holder.rightView.visibility = View.VISIBLE
                        holder.rightCover.setUrl(info.cover.getImgUrl(holder.rightCover))
                        holder.rightTitle.text = info.name
                        holder.rightInfo.text = info.peopleName
                        holder.rightView.tag = item.second
                        holder.rightView.setOnTouchListener(ScaleTouchListener(holder.rightCover))
                    }
                } else {
                    holder.rightView.visibility = View.INVISIBLE
                }
            }

            is ArtistListViewHolder -> {
                holder.title.text = context.getString(R.string.related_page_title_artist)
                // The list comes from bindRelatedInfo as an ArrayList<ArtistEntity>, so the
                // unchecked cast matches what was stored.
                val list = item.first as? ArrayList<*>
                if (list != null) {
                    relatedArtistAdapter.resetData(list as List<ArtistEntity>)
                }
            }

            is NetworkErrorViewHolder, is NoResultViewHolder -> { /* these items do not have content to fill */}
        }
    }

    /**
     * Albums map to name, urlPic and all artist names joined by ","; playlists map to title,
     * urlCover and the owner's nickname, or "" when there is no owner. Any other type gives null,
     * and the cell is then left unbound.
     */
    private fun buildCoverInfo(it: BaseInfo): CoverInfo? {
        return if (it is AlbumInfo) {
            CoverInfo(it.name, it.urlPic, it.timePublished, it.countTracks, it.getAllArtistName(","))
        } else if (it is PlaylistInfo) {
            CoverInfo(it.title, it.urlCover, it.timeCreated, it.countTracks, it.owner?.nickname ?: "")
        } else {
            null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            EVENT_RELATED_ARTIST -> ArtistListViewHolder(inflater.inflate(R.layout.related_list_artist_view, parent, false))
            EVENT_RELATED_TRACK_SET_COVERS -> TrackSetViewHolder(inflater.inflate(R.layout.related_trackset_list, parent, false))
            // The divider stub is inflated once, when the holder is created, so every song row has
            // a divider.
            EVENT_RELATED_TRACK_SONG -> SongViewHolder(inflater.inflate(R.layout.related_track_list_item_song, parent, false).apply {
                (findViewById<ViewStub>(R.id.divider)).inflate()
            })
            EVENT_NO_RESULT -> NoResultViewHolder(inflater.inflate(R.layout.related_error_no_result, parent, false))
            EVENT_NETWORK_ERROR -> NetworkErrorViewHolder(inflater.inflate(R.layout.related_error_network_error, parent, false))
            else -> SectionTitleViewHolder(inflater.inflate(R.layout.related_list_item_section_title, parent, false))
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // Positions past the end give -1, which onCreateViewHolder would treat as a section title.
        return if (position < items.size) items[position].type else -1
    }

    class RelatedItem(val type: Int, val first: Any? = null, val second: Any? = null)

    /**
     * Replaces items with one no-result row and relatedInfo with a default FeedResult, so clicks
     * and isCached no longer see the previous tracks.
     */
    fun showNoResult() {
        items.clear()
        relatedInfo = FeedResult()
        items.add(RelatedItem(EVENT_NO_RESULT))
        notifyDataSetChanged()
    }

    /**
     * Same as showNoResult except that the single row offers a retry button wired to onRetryClick.
     */
    fun showNetworkError() {
        items.clear()
        relatedInfo = FeedResult()
        items.add(RelatedItem(EVENT_NETWORK_ERROR))
        notifyDataSetChanged()
    }

    /**
     * Rows are built in a fixed order: the artist strip, then the song title and song rows, then
     * the track-set title and cover pairs. With 5 track sets, the pairs are (0,1), (2,3) and
     * (4,null), giving 3 cover rows. Returns true when at least one row was built.
     */
    fun bindRelatedInfo(relatedInfo: FeedResult): Boolean {
        items.clear()
        this.relatedInfo = relatedInfo
        songIndex = 1
        if (relatedInfo.artists.isNotEmpty()) {
            val list = ArrayList<ArtistEntity>()
            relatedInfo.artists.forEach {
                // Entries that are not ArtistInfo are skipped, and the strip is added only if at
                // least one entry was converted.
                if(it is ArtistInfo) {
                    val entity = ArtistEntity().apply { updateFromInfo(it) }
                    list.add(entity)
                }
            }
            if (list.isNotEmpty()) {
                val item = RelatedItem(EVENT_RELATED_ARTIST, list)
                items.add(item)
            }
        }

        if (relatedInfo.tracks.isNotEmpty()) {
            val list = ArrayList<RelatedItem>()
            relatedInfo.tracks.forEach {
                if (it is TrackInfo) {
                    val track = Track()
                    track.updateFrom(it)
                    list.add(RelatedItem(EVENT_RELATED_TRACK_SONG, track, songIndex++))
                }
            }
            if (list.isNotEmpty()) {
                // The song title is added only when at least one TrackInfo produced a row.
                val item = RelatedItem(EVENT_RELATED_TRACK, context.getString(R.string.related_page_title_song))
                items.add(item)
                items.addAll(list)
            }
        }

        if (relatedInfo.trackSets.isNotEmpty()) {
            // This title is added whenever trackSets is non-empty, whatever the entry types.
            val item = RelatedItem(EVENT_RELATED_TRACK_SET, context.getString(R.string.related_page_title_trackset))
            items.add(item)
            val size = relatedInfo.trackSets.size
            for (i in 0 until size step 2) {
                val left = if (i < size) relatedInfo.trackSets[i] else null
                // The right cell is null only for the final element of an odd-sized list.
                val right = if (i +1 < size) relatedInfo.trackSets[i +1] else null
                val coverItem = RelatedItem(EVENT_RELATED_TRACK_SET_COVERS, left, right)
                items.add(coverItem)
            }
        }

        // When no artist, track or track set row was built, a single no-result row is shown
        // and false is returned. relatedInfo still keeps the passed result.
        if (items.isEmpty()) {
            items.add(RelatedItem(EVENT_NO_RESULT)) // no result
            notifyDataSetChanged()
            return false
        } else {
            notifyDataSetChanged()
            return true
        }
    }

    /**
     * return: if the trackId is among the cached related tracks
     */
    override fun isCached(trackId: String): Boolean {
        // Returns false when no result has been bound; otherwise matches trackId against each
        // track's id.
        relatedInfo?.let {
            return (it.tracks.isNotEmpty() && (it.tracks as ArrayList<TrackInfo>).any { trackId == it.id })
        }
        return false
    }

    override fun onTrackPlaying(trackId: String) {
        // A repeated report of the same track does not trigger another full redraw.
        if (trackId != currentTrackId) {
            currentTrackId = trackId
            notifyDataSetChanged()
        }
    }

    /**
     * Clearing the id makes highlightTexts colour every song row as inactive on the next bind.
     */
    override fun onIdle() {
        currentTrackId = ""
        notifyDataSetChanged()
    }

    override fun onTrackStopped(stoppedTrackId: String) {
        // A stop for a track other than the highlighted one leaves the highlight in place.
        if (currentTrackId == stoppedTrackId) {
            onIdle()
        }
    }

    /**
     * Colours all given views with color_set_c1 when trackId matches currentTrackId, otherwise
     * with color_set_c2. Every view is set either way, so recycled rows lose a stale highlight.
     */
    fun highlightTexts(trackId: String, vararg textViews: TextView) {
        val activeColor = context.resources.getColor(R.color.color_set_c1)
        val inactiveColor = context.resources.getColor(R.color.color_set_c2)

        if (trackId == currentTrackId && textViews.isNotEmpty()) {
            for(view in textViews) {
                view.setTextColor(activeColor)
            }
        } else {
            for (view in textViews) {
                view.setTextColor(inactiveColor)
            }
        }
    }

    /**
     * Reports whether a track is currently highlighted.
     */
    override fun isActive() = currentTrackId.isNotEmpty()

    /**
     * Positions given to onItemClick and onMoreClick are zero-based indexes into the supplied
     * list. onArtistClick is not called in this class; the listener is handed on to
     * RelatedArtistAdapter.
     */
    interface RelatedActionListener {
        fun onItemClick(position: Int, items: ArrayList<BaseInfo>?)
        fun onMoreClick(postion: Int, items: ArrayList<BaseInfo>?)
        fun onCoverClick(info: BaseInfo)
        fun onArtistClick(artist: ArtistEntity)
        fun onRetryClick()
    }

    /**
     * Registers the observer that was created with this adapter as its listener, so the
     * playing-track callbacks can update the highlight.
     */
    fun resumePlayback() {
        playbackController.register()
    }

    /**
     * Uses unregisterAll on the same observer, so one call removes every registration made through
     * resumePlayback.
     */
    fun pausePlayback() {
        playbackController.unregisterAll()
    }
}
