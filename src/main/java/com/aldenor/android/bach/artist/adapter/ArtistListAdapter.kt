/*
 * Backs the artist detail screen's RecyclerView with one flat list of ListItem rows: a header, an
 * optional latest album, a song section with up to five tracks, and an album section with up to
 * four albums shown in pairs. setArtistInfo rebuilds that list, getItemViewType hands each row's
 * type to onCreateViewHolder to pick a layout, and onBindViewHolder casts the row's untyped
 * payloads to fill the holder. Binding stores an action code and payload in view tags, and the one
 * onClick/onLongClick handler reads them back to call ArtistActionListener. PlayerEventObserver
 * pushes playback events that update playingTrackId and force a rebind, which recolours the
 * playing song.
 */
package com.aldenor.android.bach.artist.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.touch.ScaleTouchListener
import com.aldenor.android.bach.common.utils.AnimationFactory
import com.aldenor.android.bach.common.utils.PlayerEventObserver
import com.aldenor.android.bach.common.utils.PlayingTrackListener
import com.aldenor.android.common.image.AsyncImageView
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Acts as its own click, long-click and playback listener, so every bound view shares these
 * handlers and tells them apart only by the tag under R.id.id0.
 */
class ArtistListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener,
    View.OnLongClickListener,
    PlayingTrackListener {

    /**
     * Holds the artist name and the follow button, whose icon and background swap with the
     * collected flag.
     */
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val artistName: TextView = view.findViewById(R.id.tvArtist)
        val collectView: View = view.findViewById(R.id.collectView)
        val collectIcon: ImageView = collectView.findViewById(R.id.ivCollect)
    }

    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val countLabel: TextView = view.findViewById(R.id.countLabel)
    }

    class LatestAlbumViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: AsyncImageView = view.findViewById(R.id.ivLatestAlbum)
        val title: TextView = view.findViewById(R.id.tvCollectionName)
        val info: TextView = view.findViewById(R.id.tvAlbumInfo)
    }

    class SongViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val index: TextView = view.findViewById(R.id.tvSongIndex)
        val name: TextView = view.findViewById(R.id.tvSongName)
        val artists: TextView = view.findViewById(R.id.tvPeopleName)
        val more: ImageView = view.findViewById(R.id.ivMore)
        val explicit : TextView = view.findViewById(R.id.tvExplicit)
    }

    /**
     * One row shows two album covers side by side; the right half is hidden when the pair has no
     * second album.
     */
    class AlbumPairViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val leftCover: View = view.findViewById(R.id.llCoverLeft)
        val leftImage: AsyncImageView = leftCover.findViewById(R.id.ivCover)
        val leftTitle: TextView = leftCover.findViewById(R.id.tvCover)
        val leftInfo: TextView = leftCover.findViewById(R.id.tvAlbumInfo)
        val rightCover: View = view.findViewById(R.id.llCoverRight)
        val rightImage: AsyncImageView = rightCover.findViewById(R.id.ivCover)
        val rightTitle: TextView = rightCover.findViewById(R.id.tvCover)
        val rightInfo: TextView = rightCover.findViewById(R.id.tvAlbumInfo)
    }

    private var artist: ArtistEntity? = null
    private var listener: ArtistActionListener? = null

    /**
     * Point at the header views from the most recent header inflation, so refreshCollectIcon can
     * animate the icon outside a bind pass.
     */
    private var collectView: View? = null
    private var collectIcon: ImageView? = null

    private var artistInfo: ArtistEntity? = null

    /**
     * Only the year is shown; it follows the device's default locale and time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy")
    private var items: MutableList<ListItem> = mutableListOf()
    private val inflater = LayoutInflater.from(context)

    /**
     * Empty means nothing is playing; song rows whose id equals this are drawn in the highlight
     * colour.
     */
    private var playingTrackId = ""
    private var playbackController = PlayerEventObserver(this)

    /**
     * Placeholder header and latest-album rows with empty entities, so the list shows two rows
     * before setArtistInfo replaces them.
     */
    init {
        items.add(ListItem(constants.header, ArtistEntity()))
        items.add(ListItem(constants.latest, Album()))
    }

    /**
     * The header branch also keeps its collect views in adapter fields; if the header is ever
     * re-created, the newer views replace the older ones.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            constants.header -> {
                val view = inflater.inflate(R.layout.artist_list_header, parent, false)
                collectView = view.findViewById(R.id.collectView)
                collectIcon = collectView?.findViewById(R.id.ivCollect)
                return HeaderViewHolder(view)
            }
            constants.latest -> {
                val view = inflater.inflate(R.layout.artist_list_latest, parent, false)
                return LatestAlbumViewHolder(view)
            }
            constants.songSection, constants.albumSection -> {
                val view = inflater.inflate(R.layout.artist_list_section, parent, false)
                return SectionViewHolder(view)
            }
            constants.song -> {
                val view = inflater.inflate(R.layout.track_list_item_song, parent, false)
                // The divider stub is inflated once here, at creation, so recycled song rows never
                // inflate it twice.
                view.findViewById<ViewStub>(R.id.divider).inflate()
                return SongViewHolder(view)
            }
            else -> {
                // Handles albumPair and any other type value not matched above.
                val view = inflater.inflate(R.layout.common_list_album, parent, false)
                return AlbumPairViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Holders are recycled, so each branch sets both sides of every visual state (alpha,
     * visibility, colours) rather than only the non-default one.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val d = items[position]
        if (holder is HeaderViewHolder) {
            // Falls back to an empty entity when the header row has no payload.
            val t = d.first ?: ArtistEntity()
            val e = t as ArtistEntity
            holder.artistName.text = e.name
            if (e.collected) {
                holder.collectIcon.setImageResource(R.drawable.common_red_heart)
                holder.collectView.setBackgroundResource(R.drawable.common_collected_bg)
            } else {
                holder.collectIcon.setImageResource(R.drawable.common_white_heart)
                holder.collectView.setBackgroundResource(R.drawable.common_not_collected_bg)
            }
            // Tags the follow button with ArtistActionListener.DEFAULT_TYPE so onClick routes it
            // to the follow toggle.
            holder.collectView.setTag(R.id.id0, ArtistActionListener.DEFAULT_TYPE)
            holder.collectView.setOnClickListener(this)
        } else if (holder is LatestAlbumViewHolder) {
            val t = d.first ?: Album()
            val a = t as Album
            holder.cover.setUrl(a.urlPic.getImgUrl(holder.cover))
            holder.title.text = a.name

            // timePublished is multiplied by 1000 because Date takes milliseconds, e.g. 1500000000
            // gives 1500000000000 ms, printed as its year.
            val buffer = StringBuffer()
            buffer.append(a.countTracks)
                .append(" songs · ")
                .append(dateFormat.format(Date(a.timePublished * 1000)))
            holder.info.text = buffer.toString()

            // id1 carries the album and id2 a constant 0; onClick reads only id0 and id1 for this
            // row.
            holder.itemView.setTag(R.id.id0, constants.albumClick)
            holder.itemView.setTag(R.id.id1, a)
            holder.itemView.setTag(R.id.id2, 0)
            holder.itemView.setOnClickListener(this)
            holder.itemView.setOnTouchListener(ScaleTouchListener(holder.cover))
        } else if (holder is SongViewHolder) {
            val t = d.first ?: Track()
            val track = t as Track

            val t1 = d.second ?: 0
            val i = t1 as Int

            // Tracks without hasVid are dimmed to 30% opacity; the else branch restores full
            // opacity for recycled rows.
            if (!track.hasVid()) {
                holder.index.alpha = 0.3f
                holder.name.alpha = 0.3f
                holder.artists.alpha = 0.3f
                holder.more.alpha = 0.3f
            } else {
                holder.index.alpha = 1.0f
                holder.name.alpha = 1.0f
                holder.artists.alpha = 1.0f
                holder.more.alpha = 1.0f
            }

            holder.explicit.visibility = if (track.isExplicit()) View.VISIBLE else View.GONE

            // The displayed index is 1-based, as assigned in setArtistInfo.
            holder.index.text = i.toString()
            holder.name.text = track.getName()
            holder.artists.text = track.getAllArtistName()
            highlightTitles(track.getTrackId(), holder.index, holder.name)

            // The row and its more button carry different action codes, and the track sits under
            // id1 for the button but under id2 for the row, because the row's id1 holds the index.
            holder.itemView.setTag(R.id.id0, constants.songClick)
            holder.more.setTag(R.id.id0, constants.songMoreClick)
            holder.itemView.setTag(R.id.id1, i)
            holder.more.setTag(R.id.id1, track)
            holder.itemView.setTag(R.id.id2, track)

            holder.itemView.setOnClickListener(this)
            holder.more.setOnClickListener(this)
            holder.itemView.setOnLongClickListener(this)
        } else if (holder is AlbumPairViewHolder) {
            // In pairs built by setArtistInfo, the left album is always present, so only the right
            // side has a hide branch.
            if (d.first != null) {
                val t = d.first as Album
                holder.leftCover.visibility = View.VISIBLE
                holder.leftImage.setUrl(t.urlPic.getImgUrl(holder.leftImage))
                holder.leftTitle.text = t.name

                val d = dateFormat.format(Date(t.timePublished * 1000))
                holder.leftInfo.text = context.getString(R.string.artist_ablum_info, t.countTracks, d)

                holder.leftCover.setTag(R.id.id0, constants.leftAlbumClick)
                holder.leftCover.setTag(R.id.id1, t)
                holder.leftCover.setOnClickListener(this)
                holder.leftCover.setOnTouchListener(ScaleTouchListener(holder.leftImage))
            }
            if (d.second != null) {
                val t = d.second as Album
                holder.rightCover.visibility = View.VISIBLE
                holder.rightImage.setUrl(t.urlPic.getImgUrl(holder.rightImage))
                holder.rightTitle.text = t.name

                val d = dateFormat.format(Date(t.timePublished * 1000))
                holder.rightInfo.text = context.getString(R.string.artist_ablum_info, t.countTracks, d)

                // The right cover reuses the leftAlbumClick code, so both halves reach the same
                // album branch in onClick.
                holder.rightCover.setTag(R.id.id0, constants.leftAlbumClick)
                holder.rightCover.setTag(R.id.id1, t)
                holder.rightCover.setOnClickListener(this)
                holder.rightCover.setOnTouchListener(ScaleTouchListener(holder.rightImage))
            } else {
                holder.rightCover.visibility = View.INVISIBLE
            }
        } else if (holder is SectionViewHolder) {
            // A section row stores the total count in first and the artist id in second.
            val t1 = d.first ?: 0
            val i = t1 as Int
            val t2 = d.second ?: ""
            val s = t2 as String
            if (d.type == constants.songSection) {
                holder.title.setText(R.string.artist_label_hot_song)
                holder.countLabel.text = context.getString(R.string.artist_content_see_all_songs, i)
                holder.itemView.setTag(R.id.id0, constants.sectionClickSong)
            } else {
                holder.title.setText(R.string.artist_label_albums)
                holder.countLabel.text = context.getString(R.string.artist_content_see_all_albums, i)
                holder.itemView.setTag(R.id.id0, constants.sectionClickAlbum)
            }
            // The see-all label is hidden when the total is zero or negative.
            if (i <= 0) {
                holder.countLabel.visibility = View.GONE
            } else {
                holder.countLabel.visibility = View.VISIBLE
            }

            holder.itemView.setTag(R.id.id1, s)
            holder.itemView.setOnClickListener(this)
        }

    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * Rebuilds the entire row list from the entity and then refreshes the whole view, so any
     * earlier rows, including placeholders, are dropped.
     */
    fun setArtistInfo(info: ArtistEntity) {
        artistInfo = info
        val newItems: MutableList<ListItem> = mutableListOf()
        newItems.add(ListItem(constants.header, info))
        // The latest-album row uses the first single, not the first album, and is left out when
        // there are no singles.
        if (info.singles.isNotEmpty()) {
            val latest = info.singles.first()
            newItems.add(ListItem(constants.latest, latest))
        }

        if (info.tracks.isNotEmpty()) {
            newItems.add(ListItem(constants.songSection, info.countTracks, info.id))
            var count = 0
            var index = 1
            for (track in info.tracks) {
                // Stops after five tracks, since count reaches 5 before the check breaks; their
                // indices run 1 to 5.
                if (count > 4) {
                    break
                }
                count++
                newItems.add(ListItem(constants.song, track, index++))
            }
        }

        // Caps albums at four, so there are at most two pair rows: with three albums, i=0 pairs
        // albums 0 and 1, and i=2 pairs album 2 with null.
        if (info.albums.isNotEmpty()) {
            newItems.add(ListItem(constants.albumSection, info.countAlbums, info.id))
            var limit = info.albums.size
            if (limit > 4) {
                limit = 4
            }

            for (i in 0..limit-1) {
                if (i % 2 == 0) {
                    // Because i stays below limit, a1 is never null here; only a2 can be.
                    var a1: Album? = if (i < limit) {
                        info.albums[i]
                    } else {
                        null
                    }
                    var a2: Album? = if (i + 1 < limit) {
                        info.albums[i + 1]
                    } else {
                        null
                    }
                    newItems.add(ListItem(constants.albumPair, a1, a2))
                }
            }

        }


        // The new list is swapped in whole before notifyDataSetChanged, so the adapter never binds
        // against a half-built list.
        items = newItems
        artist = info
        notifyDataSetChanged()
    }

    /**
     * Every view bound with a click listener gets an Int tag under id0, which this handler casts
     * without a check.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        val itemType = v.getTag(R.id.id0) as Int
        if (itemType == constants.albumClick || itemType == constants.leftAlbumClick) {
            val album = v.getTag(R.id.id1) as Album
            // Clicks on albums with an empty albumId are ignored. The index is the album's
            // position in artistInfo.albums; it is -1 for a latest single that is not also in that
            // list, or before any info is set.
            if (!album.albumId.isEmpty() && listener != null) {
                val index = artistInfo?.albums?.indexOf(album) ?: -1
                listener!!.onAlbumClick(album, index)
            }
        } else if (itemType == constants.sectionClickSong) {
            // The song section's see-all sends the artist id to onArtistClick, and the album
            // section's sends it to onSectionClick.
            val artistId = v.getTag(R.id.id1) as String
            listener?.onArtistClick(artistId)
        } else if (itemType == constants.sectionClickAlbum) {
            val artistId = v.getTag(R.id.id1) as String
            listener?.onSectionClick(artistId)
        } else if (itemType == ArtistActionListener.DEFAULT_TYPE) {
            // Asks for the opposite of the header entity's current collected flag; the adapter
            // does not flip the flag itself, so the new state only shows after setArtistInfo is
            // called again.
            val e = items[0].first as? ArtistEntity
            e?.let {
                if (e.collected) {
                    listener?.onFollowChanged(false, e.id)
                } else {
                    listener?.onFollowChanged(true, e.id)
                }
            }
        } else if (itemType == constants.songClick) {
            // Turns the 1-based display index into 0-based, e.g. row 3 gives onTrackPlay(2).
            val trackItemIndex = v.getTag(R.id.id1) as Int - 1
            listener?.onTrackPlay(trackItemIndex)
        } else if (itemType == constants.songMoreClick) {
            val track = v.getTag(R.id.id1) as Track
            listener?.onTrackMenuClick(track)
        }
    }

    /**
     * Only song rows react. The click is still consumed by returning true, so no normal click
     * follows a long press.
     */
    override fun onLongClick(v: View?): Boolean {
        if (v == null) return false
        val itemType = v.getTag(R.id.id0) as Int
        when (itemType) {
            constants.songClick -> {
                val track = v.getTag(R.id.id2) as Track
                listener?.onTrackMenuClick(track)
            }
        }
        return true
    }

    fun setListener(listener: ArtistActionListener) {
        this.listener = listener
    }

    /**
     * Scans only the song rows, so it matches just the up to five tracks shown, not the artist's
     * whole track list.
     */
    override fun isCached(trackId: String): Boolean {
        for (item in items) {
            if (item.type != constants.song) continue
            val track = item.first as Track
            if (trackId == track.getTrackId()) return true
        }
        return false
    }

    /**
     * Rebinds only when the playing id actually changes, so repeated events for the same track
     * cause no refresh.
     */
    override fun onTrackPlaying(trackId: String) {
        if (playingTrackId != trackId) {
            playingTrackId = trackId
            notifyDataSetChanged()
        }
    }

    /**
     * The colour c1 marks the playing track and c2 everything else; both are read again on each
     * call.
     */
    fun highlightTitles(trackId: String, vararg textViews: TextView) {
        val normalColor = context.resources.getColor(R.color.color_set_c1)
        val idleColor = context.resources.getColor(R.color.color_set_c2)
        if (trackId == playingTrackId && textViews.isNotEmpty()) {
            for (textView in textViews) textView.setTextColor(normalColor)
        } else {
            for (textView in textViews) textView.setTextColor(idleColor)
        }
    }

    /**
     * A stop event for a track other than the highlighted one is ignored.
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
     * Reports activity whenever a track id is held, i.e. between onTrackPlaying and the matching
     * stop or idle.
     */
    override fun isActive(): Boolean {
        return !playingTrackId.isEmpty()
    }

    /**
     * These forward lifecycle calls to the observer; the host must call them so that playback
     * events arrive only while the screen is shown.
     */
    fun onResume() {
        playbackController.register()
    }

    fun onPause() {
        playbackController.unregisterAll()
    }

    fun onStop() {
        playbackController.unregister()
    }

    /**
     * Does nothing before the first header has been created, because collectIcon is still null.
     */
    fun refreshCollectIcon() {
        collectIcon?.let { AnimationFactory.createScaleAnimator(it, false) }
    }

    /**
     * Values 0 to 5 are view types, and the rest are click action codes stored in tags. The two
     * sets overlap in value, but action codes are only compared with tags and view types only with
     * ListItem.type.
     */
    companion object constants {
        const val header = 0
        const val latest = 1
        const val songSection = 2
        const val song = 3
        const val albumSection = 4
        const val albumPair = 5
        const val albumClick = 2
        const val songClick = 6
        const val songMoreClick = 7
        const val sectionClickSong = 3
        const val sectionClickAlbum = 4
        const val leftAlbumClick = 5
    }

    // header: first is ArtistEntity, second is null
    // latest: first is latest album
    // section: first is item count, second is artistId
    // song: first is Track, second is its index
    // album pair: first and second are album pair(left/right)
    class ListItem internal constructor(val type: Int, val first: Any? = null, val second: Any? = null) {
    }
}
