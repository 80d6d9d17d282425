/*
 * Abstract RecyclerView adapter that shows Tracks below one extra row at position 0. That row is a
 * play-all header, or a no-music view driven by a CollectionController when the list is empty.
 * Track rows use adapter position minus one as their item index and store the position in view
 * tags, so click handlers can find the track. As a PlayingTrackListener, it is fed the playing
 * track id by a PlayerEventObserver that startHighlight registers and stopHighlight releases; each
 * change rebinds every row so the matching row is recoloured. Subclasses supply artist text and
 * extra header binding.
 */
package com.aldenor.android.bach.collection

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
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.PlayerEventObserver
import com.aldenor.android.bach.common.utils.PlayingTrackListener

abstract class TrackListAdapter(private val context: Context) : BaseListAdapter2<Track, RecyclerView.ViewHolder>(),
    PlayingTrackListener {

    private var trackListener:TrackActionListener? = null
    private var playAllListener: PlayAllHeader.PlayAllListener? = null
    /**
     * Set only when the empty-state row is created in onCreateViewHolder, so updateNoMusicState
     * does nothing until that view exists.
     */
    var noMusicController: CollectionController? = null
        private set

    companion object {
        private const val NO_MUSIC_CONTROLLER_ID = -1
        private const val PLAY_ALL_VIEW_ID = 3
    }

    private val inflater = LayoutInflater.from(context)

    // play status listening
    private val playStateHelper: PlayerEventObserver = PlayerEventObserver(this)
    /**
     * Empty means nothing is playing; isActive and the row highlight both read this.
     */
    private var playingTrackId: String = ""

    /**
     * With 3 tracks this returns 4: row 0 is the header and rows 1 to 3 show items 0 to 2. With no
     * tracks the single row is the empty view.
     */
    override fun getItemCount(): Int {
        // position 0 holds the play all view or the empty view
        return super.getItemCount() + 1
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            // The type of row 0 depends on whether the list is empty, so RecyclerView creates a
            // different holder when the data goes from empty to filled or back.
            return if (super.getItemCount() == 0) NO_MUSIC_CONTROLLER_ID else PLAY_ALL_VIEW_ID
        }
        // 1 marks an ordinary track row; onCreateViewHolder matches on the same literal.
        return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TrackViewHolder -> getItem(position - 1)?.let { holder.bindTrack(it, position) }
            is PlayAllViewHolder -> {
                // The header gets the whole list, so its count and the list its callbacks pass
                // reflect the items at bind time.
                holder.playAllHeader.updateTracks(getItems())
                playAllListener?.let {
                    holder.playAllHeader.setListener(it)
                }

                // Re-reading the quota on every bind lets refreshHeader update the download icon's
                // dimming.
                holder.playAllHeader.updateDownloadAlpha()
                bindPlayAllHeader(holder.playAllHeader)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            NO_MUSIC_CONTROLLER_ID -> {
                val view = inflater.inflate(R.layout.collection_no_music, parent, false)
                // This callback's onRetry is empty, so a retry from the empty view does nothing
                // here.
                val listener = EmptyNoMusicCallback()
                // Each newly created empty-view holder replaces the controller used by
                // updateNoMusicState.
                noMusicController = CollectionController(view, listener)
                NoMusicViewHolder(view)
            }
            1 -> {
                val itemView = inflater.inflate(R.layout.track_list_item_song, parent, false)
                // The divider is a ViewStub in the row layout, inflated once per created row
                // rather than on each bind.
                itemView.findViewById<ViewStub>(R.id.divider).inflate()
                TrackViewHolder(itemView)
            }
            PLAY_ALL_VIEW_ID -> {
                val view = inflater.inflate(R.layout.common_playall_and_download, parent, false)
                PlayAllViewHolder(view)
            }
            else -> {
                val view =  inflater.inflate(R.layout.common_list_footer, parent, false)
                FooterViewHolder(view)
            }
        }
    }

    fun setTrackListener(listener: TrackActionListener){
        trackListener = listener
    }

    override fun isCached(trackId: String): Boolean {
        // True only for a non-empty id that matches some item in the list.
        return getItems().any { trackId.isNotEmpty() && trackId == it.getTrackId() }
    }

    override fun onTrackPlaying(trackId: String) {
        // Skips the full notifyDataSetChanged when the same track is reported again.
        if (playingTrackId != trackId) {
            playingTrackId = trackId
            notifyDataSetChanged()
        }
    }

    open fun updateTextColors(trackId: String, vararg textViews: TextView) {
        val c1 = context.resources.getColor(R.color.color_set_c1)
        val c2 = context.resources.getColor(R.color.color_set_c2)

        // The playing row gets color_set_c1 and all others color_set_c2; with no text views,
        // neither loop does anything.
        if(trackId == playingTrackId && textViews.isNotEmpty()){
            textViews.forEach {
                it.setTextColor(c1)
            }
        }else{
            textViews.forEach {
                it.setTextColor(c2)
            }
        }
    }

    override fun onTrackStopped(stoppedTrackId: String) {
        // A stop for a track other than the highlighted one leaves the highlight in place.
        if (playingTrackId == stoppedTrackId) {
            onIdle()
        }
    }

    override fun onIdle() {
        playingTrackId = ""
        notifyDataSetChanged()
    }

    override fun isActive(): Boolean {
        return playingTrackId.isNotEmpty()
    }

    fun startHighlight() {
        playStateHelper.register()
    }

    fun stopHighlight() {
        playStateHelper.unregisterAll()
    }

    private inner class TrackViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener,
            View.OnLongClickListener {

        private val indexText = itemView.findViewById<TextView>(R.id.tvSongIndex)
        private val nameText = itemView.findViewById<TextView>(R.id.tvSongName)
        private val artistText = itemView.findViewById<TextView>(R.id.tvPeopleName)
        private val moreButton = itemView.findViewById<ImageView>(R.id.ivMore)
        private val explicitText = itemView.findViewById<TextView>(R.id.tvExplicit)

        init {
            itemView.setOnLongClickListener(this)
            itemView.setOnClickListener(this)
            moreButton.setOnClickListener(this)
        }

        override fun onLongClick(view: View?): Boolean {
            // The tag holds the adapter position set in bindTrack. The listener receives that
            // position, while the item is read at position minus one.
            val index = view?.tag as Int
            val track = getItem(index - 1)
            if (track != null) {
                trackListener?.onTrackLongClick(track, index)
            }
            return true
        }

        override fun onClick(view: View) {
            // Here the listener receives the item index: the row at position 2 passes index 1 for
            // the second track. itemView and moreButton carry the same tag, so both map to the
            // same track.
            val index = view.tag as Int - 1
            val track = getItem(index)

            when (view.id) {
                R.id.ivMore -> {
                    if (track != null) {
                        trackListener?.onTrackMoreClick(track, index)
                    }
                }
                else -> {
                    if (track != null) {
                        trackListener?.onTrackClick(track, index)
                    }
                }
            }

        }

        fun bindTrack(trackInfo: Track, position: Int) {
            // Tracks without a vid are dimmed to 0.3 alpha but keep their click listeners.
            if (!trackInfo.hasVid()) {
                indexText.alpha = 0.3f
                nameText.alpha = 0.3f
                artistText.alpha = 0.3f
                moreButton.alpha = 0.3f
            } else {
                indexText.alpha = 1f
                nameText.alpha = 1f
                artistText.alpha = 1f
                moreButton.alpha = 1f
            }

            itemView.tag = position
            moreButton.tag = position
            // The shown number is the adapter position, so the first track shows 1 because the
            // header occupies row 0.
            indexText.text = position.toString()
            nameText.text = trackInfo.getName()
            explicitText.visibility = if (trackInfo.isExplicit()) View.VISIBLE else View.GONE

            // artist text
            bindArtistName(artistText, trackInfo)
            updateTextColors(trackInfo.getTrackId(), indexText, nameText)
        }
    }

    abstract fun bindArtistName(view: TextView, trackInfo: Track)

    abstract fun bindPlayAllHeader(header: PlayAllHeader)

    /**
     * Rebinds only row 0, which runs the header branch of onBindViewHolder again.
     */
    fun refreshHeader() = notifyItemChanged(0)

    fun setPlayAllListener(listener: PlayAllHeader.PlayAllListener) {
        playAllListener = listener
    }

    fun updateNoMusicState(isNoMusic: Boolean?) {
        // Null is treated the same as false.
        if (isNoMusic == true) {
            noMusicController?.setState(12)
        } else {
            noMusicController?.setState(13)
        }
    }

    private inner class PlayAllViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each holder wraps its own PlayAllHeader around the inflated row, set up once when the
         * holder is created.
         */
        val playAllHeader: PlayAllHeader = PlayAllHeader(itemView)
    }

    private inner class NoMusicViewHolder(view: View) : RecyclerView.ViewHolder(view)
    private inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)


    class EmptyNoMusicCallback : CollectionController.CollectionListener {
        override fun onRetry() {
        }
    }

    interface TrackActionListener {
        fun onTrackClick(track: Track, position: Int)
        fun onTrackLongClick(track: Track, position: Int)
        fun onTrackMoreClick(track: Track, position: Int)
    }
}
