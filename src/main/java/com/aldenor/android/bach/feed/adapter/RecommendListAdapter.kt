/*
 * Shows a channel's recommended tracks in a RecyclerView. setTracks either wraps the tracks with a
 * play-all row in front and a footer behind, or replaces them with an empty-state row.
 * getItemViewType turns each wrapped item into a row kind, which onCreateViewHolder inflates and
 * onBindViewHolder fills. Row taps go to the ActionListener with track indices counted from the
 * first track. As a PlayingTrackListener, the adapter keeps the playing track's id and redraws all
 * rows when it changes, so the matching row is coloured.
 */
package com.aldenor.android.bach.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.collection.emptystate.CollectionController
import com.aldenor.android.bach.common.base.BaseListAdapter2
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.PlayerEventObserver
import com.aldenor.android.bach.common.utils.PlayingTrackListener
import com.aldenor.android.bach.device.DownloadQuotaManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader

/**
 * Items are held as Any because the list mixes tracks with the play-all and sentinel markers;
 * context supplies the inflater and the highlight colours.
 */
class RecommendListAdapter(
    private val context: Context,
    val recommendListActionListener: ActionListener
) : BaseListAdapter2<Any, RecyclerView.ViewHolder>(), PlayingTrackListener {

    /**
     * The play-all row most recently inflated by onCreateViewHolder; it is null until that row has
     * been created, and only the adapter can change it.
     */
    var playAllView: View? = null
        private set

    /**
     * Created with each empty-state row; refreshCollection does nothing while it is null.
     */
    private var collectionController: CollectionController? = null

    /**
     * Callbacks for row actions; positions passed to onItemClick and onItemMore are track indices,
     * with the play-all row already subtracted.
     */
    interface ActionListener {
        fun onPlayAll()
        fun onItemClick(position: Int)
        fun onManage()
        fun onItemMore(position: Int)
        fun onDownload()
    }

    private var feedChannel: ChannelEntity? = null

    /**
     * Set on the first header bind that has a channel; after that, header binds leave the views
     * untouched, so a later setFeedChannel does not change text already shown.
     */
    private var headerBound: Boolean = false

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tvTitle)
        val subtitleView: TextView = view.findViewById(R.id.tvSubTitle)
    }

    private inner class SongViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener, View.OnLongClickListener {
        val indexView: TextView = view.findViewById(R.id.tvSongIndex)
        val nameView: TextView = view.findViewById(R.id.tvSongName)
        val artistView: TextView = view.findViewById(R.id.tvPeopleName)
        val moreView: ImageView = view.findViewById(R.id.ivMore)
        val explicitView: TextView = view.findViewById(R.id.tvExplicit)

        /**
         * These listeners hold only until onBindViewHolder sets its own, which replace them.
         */
        init {
            itemView.setOnLongClickListener(this)
            itemView.setOnClickListener(this)
            moreView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
        }

        override fun onLongClick(view: View?): Boolean {
            return true
        }
    }

    private inner class PlayAllViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        val playAllIcon: ImageView = view.findViewById(R.id.ivPlayAll)
        val playAllCountView: TextView = view.findViewById(R.id.tvPlayAllCount)
        val playAllPrefixView: TextView = view.findViewById(R.id.tvPlayAllPrefix)
        val downloadView: View = view.findViewById(R.id.ivDownload)
        val managerView: View = view.findViewById(R.id.ivManager)

        init {
            downloadView.setOnClickListener(this)
            playAllCountView.setOnClickListener(this)
            playAllIcon.setOnClickListener(this)
            playAllPrefixView.setOnClickListener(this)
            managerView.setOnClickListener(this)
        }

        /**
         * Any of the three play-all views starts playback; download and manager taps reach
         * onManage only until binding replaces their listeners.
         */
        override fun onClick(view: View) {
            when (view.id) {
                R.id.ivPlayAll, R.id.tvPlayAllCount, R.id.tvPlayAllPrefix -> recommendListActionListener.onPlayAll()
                R.id.ivDownload, R.id.ivManager -> recommendListActionListener.onManage()
            }
        }
    }

    private inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Id of the track reported as playing; it is empty when idle, which isActive reads as
     * inactive.
     */
    private var currentTrackId: String = ""
    /**
     * Built with this adapter as its listener; resumePlayback registers it and pausePlayback
     * unregisters it.
     */
    private val playController = PlayerEventObserver(this)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            HEADER_VIEW -> {
                var view =
                    inflater.inflate(R.layout.feed_recommend_chart_list_header, parent, false)
                return HeaderViewHolder(view)
            }
            SONG_VIEW -> {
                var view = inflater.inflate(R.layout.track_list_item_song, parent, false)
                // The divider stub is inflated for every song row, so each row shows its divider.
                var stubView = view.findViewById<ViewStub>(R.id.divider)
                stubView.inflate()
                return SongViewHolder(view)
            }
            EMPTY_VIEW -> {
                var view = inflater.inflate(R.layout.collection_no_music, parent, false)
                // A fresh controller replaces any earlier one and gets the current listState at
                // once, since setTracks may have changed the state before this row existed.
                collectionController = CollectionController(view, EmptyCollectionListener())
                refreshCollection()
                return EmptyViewHolder(view)
            }
            PLAY_ALL_VIEW -> {
                // Stored in playAllView so callers can reach the play-all row.
                playAllView = inflater.inflate(R.layout.common_playall_and_download, parent, false)
                return PlayAllViewHolder(playAllView!!)
            }
            else -> {
                var view = inflater.inflate(R.layout.common_list_footer, parent, false)
                return FooterViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {

            is SongViewHolder -> {
                var track = getItem(position) as Track
                // Tracks without a vid are drawn at 0.3 alpha; the else branch restores full alpha
                // because a recycled holder may still carry the dimmed state.
                if (track.getVid().isNullOrEmpty()) {
                    holder.indexView.alpha = 0.3f
                    holder.nameView.alpha = 0.3f
                    holder.artistView.alpha = 0.3f
                    holder.moreView.alpha = 0.3f
                } else {
                    holder.indexView.alpha = 1f
                    holder.nameView.alpha = 1f
                    holder.artistView.alpha = 1f
                    holder.moreView.alpha = 1f
                }
                holder.explicitView.visibility = if (track.isExplicit()) View.VISIBLE else View.GONE
                holder.moreView.tag = track
                holder.run {
                    // The play-all row sits at position 0, so the displayed number counts from 1
                    // for the first track.
                    indexView.text = position.toString()
                    nameView.text = track.getName()
                    artistView.text = track.getAllArtistName()
                    // the play-all row comes first, so the track index is one less than the position
                    val indexInList = position - 1
                    itemView.tag = indexInList
                    moreView.tag = indexInList
                }
                // Each click listener reads the index from the view tag at tap time, so a rebound
                // holder reports its new track; for the row at position 3 the listener receives 2.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val position = view.tag as Int
                        recommendListActionListener.onItemClick(position)
                    }
                })

                holder.moreView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val position = view.tag as Int
                        recommendListActionListener.onItemMore(position)
                    }
                })
                // A long press calls the same more-actions callback as the more icon.
                holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View): Boolean {
                        val position = view.tag as Int
                        recommendListActionListener.onItemMore(position)
                        return true
                    }
                })
                // Recoloured on every bind, so the full refresh after a playback change moves the
                // highlight.
                highlightTrack(track.getTrackId(), holder.indexView, holder.nameView)
            }
            is PlayAllViewHolder -> {
                // The 2 subtracted covers the play-all row and the footer that setTracks places
                // around the tracks; with 5 tracks there are 7 items and the label reads " (5)".
                val t = itemCount - 2
                val all = " ($t)"
                holder.run {
                    playAllCountView.text = all
                    // These listeners replace the holder's own, so a download tap calls onDownload
                    // rather than onManage.
                    downloadView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            recommendListActionListener.onDownload()
                        }
                    })
                    managerView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            recommendListActionListener.onManage()
                        }
                    })
                    // The download icon stays clickable either way; only its alpha reflects
                    // DownloadQuotaManager.
                    if (DownloadQuotaManager.isDownloadAllowed()){
                        downloadView.alpha = 1f
                    } else {
                        downloadView.alpha = 0.6f
                    }
                }
            }
            is HeaderViewHolder -> {
                var feed = feedChannel
                // Nothing is shown until setFeedChannel supplies a channel, and only the first
                // such bind writes the views.
                if (feed != null && !headerBound) {
                    headerBound = true
                    holder.titleView.text = feed.channelName
                    // An empty description hides the subtitle with INVISIBLE, which keeps its
                    // space in the layout.
                    if (feed.desc.isNullOrEmpty()) {
                        holder.subtitleView.visibility = View.INVISIBLE
                    } else {
                        holder.subtitleView.visibility = View.VISIBLE
                        holder.subtitleView.text = feed.desc
                    }

                }
            }
            else -> {
            }
        }
    }

    // state handed to the empty-state controller: 9 has tracks, 10 empty list, 11 no list
    private var listState = 9

    /**
     * Pushes listState to the empty-state controller, if one exists.
     */
    fun refreshCollection() {
        collectionController?.setState(listState)
    }

    /**
     * The markers from setTracks decide the type. The footer and empty sentinels are found by
     * equality and the play-all row by being a FloatingItem; every other item is a song.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            item == footerItem -> SONG_FOOTER
            item == emptyItem -> EMPTY_VIEW
            item is FloatingItem -> PLAY_ALL_VIEW
            else -> SONG_VIEW
        }
    }

    fun setFeedChannel(channel: ChannelEntity) {
        feedChannel = channel
        notifyDataSetChanged()
    }

    /**
     * Sentinel tracks used only as markers; getItemViewType compares items against them.
     */
    private val footerItem = Track()
    private val emptyItem = Track()

    /**
     * Null input gives an empty row with state 11, and an empty list gives an empty row with state
     * 10. Otherwise the play-all row comes before the tracks, with state 9. Every case ends with
     * the footer before resetData replaces the items. For three tracks the items are play-all, the
     * three tracks, then the footer.
     */
    fun setTracks(list: ArrayList<Track>?) {
        val floatingList = arrayListOf<Any>()
        if (list == null) {
            floatingList.add(emptyItem)
            // Any change to 11 here, and to 10 below, is pushed to the existing controller. The
            // state also reaches it when the empty row is created.
            if (listState != 11) {
                listState = 11
                refreshCollection()
            } else {
                listState = 11
            }

        } else if (list.isNotEmpty()) {
            listState = 9
            floatingList.add(FloatingItem())
            floatingList.addAll(list)
        } else {
            floatingList.add(emptyItem)
            if (listState != 10) {
                listState = 10
                refreshCollection()
            } else {
                listState = 10
            }
        }
        floatingList.add(footerItem)
        resetData(floatingList)
    }

    /**
     * Casts every item to Track, which holds because the markers are Tracks too; an empty trackId
     * never matches.
     */
    override fun isCached(trackId: String): Boolean {
        for (item in getItems()) {
            val track = item as Track
            if (trackId.length > 0 && trackId == track.getTrackId()) {
                return true
            }
        }
        return false
    }

    /**
     * Redraws all rows only when the playing id actually changes.
     */
    override fun onTrackPlaying(trackId: String) {
        if (currentTrackId != trackId) {
            currentTrackId = trackId
            notifyDataSetChanged()
        }
    }

    /**
     * The playing colour is used only when trackId equals the current id and at least one view is
     * given; otherwise the views get the normal colour.
     */
    fun highlightTrack(trackId: String, vararg textViews: TextView) {
        val textColorPlaying = context.resources.getColor(R.color.color_set_c1)
        val textColorNormal = context.resources.getColor(R.color.color_set_c2)
        if (trackId == currentTrackId && textViews.isNotEmpty()) {
            for (textView in textViews) {
                textView.setTextColor(textColorPlaying)
            }
        } else {
            for (textView in textViews) {
                textView.setTextColor(textColorNormal)
            }
        }
    }

    /**
     * Stops reported for other tracks are ignored, so the highlight stays on the current track.
     */
    override fun onTrackStopped(stoppedTrackId: String) {
        if (currentTrackId == stoppedTrackId) {
            onIdle()
        }
    }

    /**
     * Clearing the id makes isActive false, and the full refresh returns every row to the normal
     * colour.
     */
    override fun onIdle() {
        currentTrackId = ""
        notifyDataSetChanged()
    }

    override fun isActive(): Boolean {
        return currentTrackId.isNotEmpty()
    }

    fun pausePlayback() {
        playController.unregister()
    }

    fun resumePlayback() {
        playController.register()
    }

    /**
     * A retry from the empty state does nothing here.
     */
    private class EmptyCollectionListener : CollectionController.CollectionListener {
        override fun onRetry() {

        }
    }

    /**
     * Marker for the play-all row. As a StickyHeader it is the item the stickyheaders library can
     * pin, and as a Track it passes the cast in isCached.
     */
    private class FloatingItem : Track(), StickyHeader

    /**
     * View-type ids that onCreateViewHolder switches on.
     */
    companion object {
        const val HEADER_VIEW = 0
        const val SONG_VIEW = 1
        const val PLAY_ALL_VIEW = 2
        const val SONG_FOOTER = 3
        const val EMPTY_VIEW = -1
    }
}
