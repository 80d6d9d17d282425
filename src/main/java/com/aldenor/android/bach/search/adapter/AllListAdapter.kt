/*
 * Shows a mixed search result list: a top-results block, then sections of songs, albums,
 * playlists, artists and users, each under a group title row. setResult flattens an AllResult into
 * a list of Item rows and fills the track lists that song clicks are resolved against. Each bound
 * view is tagged with its Item (group titles with their view type), so click handlers recover the
 * row and pass it to the SongListListener set through setListener. As a PlayingTrackListener, it
 * keeps the id of the playing track and rebinds all rows so that song's title is highlighted.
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
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity as Artist
import com.aldenor.android.bach.common.db.PlaylistEntity as Playlist
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.ArtistInfo
import com.aldenor.android.bach.common.info.FeedChannel
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.info.UserInfo
import com.aldenor.android.bach.common.utils.PlayingTrackListener
import com.aldenor.android.bach.mymusic.adapter2.AlbumHolder
import com.aldenor.android.bach.mymusic.adapter2.ArtistHolder
import com.aldenor.android.bach.mymusic.adapter2.PlaylistHolder
import com.aldenor.android.bach.search.list.SongSearchList.SongListListener
import com.aldenor.android.bach.search.model.AllResult
import com.aldenor.android.common.BaseInfo
import com.aldenor.android.common.image.AsyncImageView
import com.aldenor.android.common.router.GroupType

class AllListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PlayingTrackListener {
    /**
     * One row of the list. position is the index that clicks report: for songs it indexes into
     * topTracks or tracks, and for other rows it is the index within the section the value came
     * from. isTop marks rows built from the top-results block.
     */
    private class Item(val type: Int,
                       val value: Any,
                       val position: Int,
                       var isTop: Boolean = false) {

        /**
         * Equality covers all four fields, matching hashCode below, so two rows are equal only if
         * type, value, position and isTop all match.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other is Item -> type == other.type
                        && value == other.value
                        && position == other.position
                        && isTop == other.isTop
                else -> false
            }
        }

        override fun hashCode(): Int {
            var result = type
            result = 31 * result + value.hashCode()
            result = 31 * result + position
            result = 31 * result + (if (isTop) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "Item(type=$type, value=$value, position=$position, isTop=$isTop)"
        }
    }

    /**
     * Placeholder value for the TOP_RESULT header row, which carries no data of its own.
     */
    private object ItemHolder: BaseInfo

    val context: Context = context
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Title color for the song that matches playingTrackId; secondaryColor is used for every other
     * song title.
     */
    private var highlightColor = context.resources.getColor(R.color.color_set_c1)
    private var secondaryColor = context.resources.getColor(R.color.color_set_c2)
    private val items = ArrayList<Item>()
    /**
     * Every track from both the top block and the song section, searched by isCached.
     */
    private val allTracks = ArrayList<Track>()
    /**
     * Tracks converted from TrackInfo in the top block; positions of top song rows index into this
     * list.
     */
    private val topTracks = ArrayList<Track>()
    /**
     * Track values added through buildItem; positions of song section rows index into this list.
     */
    private val tracks = ArrayList<Track>()
    private var playingTrackId: String? = null
    private var listener: SongListListener? = null

    /**
     * View types stored in Item.type; the five GROUP_TITLE values all fall to the else branch of
     * onCreateViewHolder and share one layout.
     */
    companion object {
        private const val SONG = 1
        private const val CHANNEL = 2
        private const val TOP_RESULT = 3
        private const val USER = 4
        private const val ARTIST = 5
        private const val PLAYLIST = 6
        private const val ALBUM = 7
        private const val GROUP_TITLE_TRACK = 8
        private const val GROUP_TITLE_PLAYLIST = 9
        private const val GROUP_TITLE_ALBUM = 10
        private const val GROUP_TITLE_ARTIST = 11
        private const val GROUP_TITLE_USER = 12
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        when(type) {
            SONG-> {
                val view = inflater.inflate(R.layout.search_list_item_song, parent, false)
                return SongViewHolder(view)
            }

            CHANNEL-> {
                val view = inflater.inflate(R.layout.page_list_item_channel, parent, false)
                return ChannelViewHolder(view)
            }
            TOP_RESULT-> {
                val view = inflater.inflate(R.layout.search_list_item_search_top_result, parent, false)
                return TopResultViewHolder(view)
            }
            USER-> {
                val view = inflater.inflate(R.layout.page_list_item_user, parent, false)
                return UserViewHolder(view)
            }
            ARTIST-> {
                val view = inflater.inflate(R.layout.page_list_item_artist, parent, false)
                return ArtistViewHolder(view)
            }
            PLAYLIST-> {
                val view = inflater.inflate(R.layout.page_list_item_playlist, parent, false)
                return PlaylistViewHolder(view)
            }
            ALBUM-> {
                val view = inflater.inflate(R.layout.page_list_item_album, parent, false)
                return AlbumViewHolder(view)
            }

            else-> {
                // Every type not matched above, including all GROUP_TITLE_* values, gets the group
                // title layout.
                val view = inflater.inflate(R.layout.search_list_item_group_title, parent, false)
                return GroupTitleViewHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * Returns the view type of the row after position, or 0 past the end, which matches none of
     * the declared types. With 5 items, position 4 gives 0 and position 3 gives the type of
     * items[4].
     */
    fun getNextItemViewType(position: Int): Int {
        val nextIndex = position + 1

        return when (nextIndex < items.size) {
            true -> items[nextIndex].type
            false -> 0
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val item = items[pos]

        // Each row view is tagged with its Item so its click handler can find the row.
        // TopResultViewHolder has no branch because its header binds nothing.
        when(holder) {
            is SongViewHolder -> {
                holder.itemView.tag = item
                // The more button gets its own tag because its clicks reach onClick with the
                // button as the view, not the row.
                holder.moreButton.tag = item
                holder.bind(item.value as Track, playingTrackId, item.isTop)
            }
            is ArtistViewHolder -> {
                holder.bindArtist(item.value as Artist)
                holder.itemView.tag = item
            }
            is AlbumViewHolder -> {
                holder.bindAlbum(item.value as Album)
                holder.itemView.tag = item
            }
            is UserViewHolder -> {
                holder.bind(item.value as User)
                holder.itemView.tag = item
            }
            is PlaylistViewHolder -> {
                holder.bindPlaylist(item.value as Playlist)
                holder.itemView.tag = item
            }
            is ChannelViewHolder -> {
                holder.bind(item.value as FeedChannel)
                holder.itemView.tag = item
            }
            is GroupTitleViewHolder -> {
                // Group titles set their own tag, the view type as an Int, inside bind.
                holder.bind(item)
            }
        }
    }

    /**
     * Rebuilds every row from result. The track lists are cleared first because buildItem appends
     * to them, so positions start again at 0. Sections go in a fixed order: top, tracks, albums,
     * playlists, artists, users. Each non-empty section gets a title row whose value is its
     * hasMore flag. For example, topItems [TrackInfo, ArtistInfo] and tracks [t1, t2] give:
     * header, SONG(0, top), ARTIST(1, top), GROUP_TITLE_TRACK, SONG(0), SONG(1).
     */
    fun setResult(result: AllResult) {
        items.clear()
        allTracks.clear()
        tracks.clear()
        topTracks.clear()

        // An empty section adds no rows at all, not even its title.
        if (result.topItems.isNotEmpty()) {
            items.add(Item(TOP_RESULT, ItemHolder, 0))
            result.topItems.forEachIndexed { index, any ->
                items.add(buildItem(any, index).also { it.isTop = true })
            }
        }
        if (result.tracks.isNotEmpty()) {
            items.add(Item(GROUP_TITLE_TRACK, result.hasMoreTracks, 0))
            result.tracks.forEachIndexed { index, track ->
                items.add(buildItem(track, index))
            }
        }

        if (result.albums.isNotEmpty()) {
            items.add(Item(GROUP_TITLE_ALBUM, result.hasMoreAlbums, 0))
            result.albums.forEachIndexed { index, album ->
                items.add(buildItem(album, index))
            }
        }

        if (result.playlists.isNotEmpty()) {
            items.add(Item(GROUP_TITLE_PLAYLIST, result.hasMorePlaylists, 0))
            result.playlists.forEachIndexed { index, playlist ->
                items.add(buildItem(playlist, index))
            }
        }

        if (result.artists.isNotEmpty()) {
            items.add(Item(GROUP_TITLE_ARTIST, result.hasMoreArtists, 0))
            result.artists.forEachIndexed { index, artist ->
                items.add(buildItem(artist, index))
            }
        }

        if (result.users.isNotEmpty()) {
            items.add(Item(GROUP_TITLE_USER, result.hasMoreUsers, 0))
            result.users.forEachIndexed { index, user ->
                items.add(buildItem(user, index))
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Maps one result object to a row by its runtime type. Entity types are used as given, while
     * the *Info types from the top block are first converted into entities. Names are then wrapped
     * in a top-result string resource.
     */
    private fun buildItem(value: Any, index: Int): Item {
        if (value is Track) {
            allTracks.add(value)
            tracks.add(value)
            // Uses the track's index in tracks, not the loop index, so the position fits the list
            // passed to the listener on click.
            return Item(SONG, value, tracks.size - 1)
        } else if (value is Playlist) {
            return Item(PLAYLIST, value, index)
        } else if (value is Artist) {
            return Item(ARTIST, value, index)
        } else if (value is User) {
            return Item(USER, value, index)
        } else if (value is Album) {
            return Item(ALBUM, value, index)
        } else if (value is FeedChannel) {
            // Overwrites channelName on the passed object itself, wrapping it in the top-genre
            // format string.
            value.channelName = context.getString(R.string.search_top_genre_name, value.channelName)
            return Item(CHANNEL, value, index)
        } else if (value is TrackInfo) {
            val track = Track()
            track.updateFrom(value)
            topTracks.add(track)
            allTracks.add(track)
            // Positions count within topTracks, so the first converted TrackInfo gets 0 even if
            // other top items come before it.
            return Item(SONG, track, topTracks.size - 1)
        } else if (value is ArtistInfo) {
            val artist = Artist()
            artist.updateFromInfo(value)
            artist.name = context.getString(R.string.search_top_artist_name, artist.name)
            return Item(ARTIST, artist, index)
        } else if (value is PlaylistInfo) {
            val entity = Playlist().also { it.bindPlaylistInfo(value, value.shareUrl) }
            entity.title = context.getString(R.string.search_top_playlist_name, entity.title)
            return Item(PLAYLIST, entity, index)
        } else if (value is AlbumInfo) {
            val album = Album()
            album.updateFrom(value, value.shareUrl)
            album.name = context.getString(R.string.search_top_album_name, album.name)
            return Item(ALBUM, album, index)
        } else if (value is UserInfo) {
            val user = User()
            user.updateFrom(value)
            user.nickname = context.getString(R.string.search_top_user_name, user.nickname)
            return Item(USER, user, index)
        }

        // Any type not handled above stops setResult with an exception.
        throw IllegalStateException("非法数据")
    }

    /**
     * True when setResult produced no rows, or after clearCache.
     */
    fun isEmpty2(): Boolean {
        return items.isEmpty()
    }

    fun setListener(l: SongListListener) {
        listener = l
    }

    /**
     * Drops only the rows, without notifying the list. The track lists keep their contents, so
     * isCached still answers from the last result.
     */
    fun clearCache() {
        items.clear()
    }

    /**
     * Linear scan over allTracks by id; returns true if any top or section track matches.
     */
    override fun isCached(trackId: String): Boolean {
        return allTracks.find { it.getTrackId() == trackId }?.let { true } ?: false
    }

    /**
     * Stores the id and rebinds every row so each song title recolors against the new id.
     */
    override fun onTrackPlaying(trackId: String) {
        playingTrackId = trackId
        notifyDataSetChanged()
    }

    /**
     * Clears the highlight whatever id was stopped.
     */
    override fun onTrackStopped(stoppedTrackId: String) {
        playingTrackId = null
        notifyDataSetChanged()
    }

    override fun onIdle() {
        playingTrackId = null
        notifyDataSetChanged()
    }

    /**
     * True while some track id is marked as playing.
     */
    override fun isActive(): Boolean {
        return playingTrackId != null
    }

    /**
     * Song row: a tap on the row plays the song, while the more button or a long press opens the
     * track menu.
     */
    private inner class SongViewHolder(v: View): RecyclerView.ViewHolder(v), View.OnClickListener, View.OnLongClickListener {
        private val coverView = v.findViewById<AsyncImageView>(R.id.ivAlbumCover)
        private val titleView = v.findViewById<TextView>(R.id.tvSongName)
        private val artistView = v.findViewById<TextView>(R.id.tvArtistName)
        private val albumView = v.findViewById<TextView>(R.id.tvAlbumName)
        val moreButton = v.findViewById<ImageView>(R.id.ivMore)
        private val explicitView = v.findViewById<TextView>(R.id.tvExplicit)

        init {
            v.setOnClickListener(this)
            moreButton.setOnClickListener(this)
            v.setOnLongClickListener(this)
        }

        /**
         * Chooses the list by isTop, so item.position indexes the same list the listener receives.
         */
        override fun onClick(v: View) {
            val item = v.tag as Item
            val list = if (item.isTop) topTracks else tracks
            if (v.id == R.id.ivMore) {
                listener?.showTrackMenu(item.position, list)
            } else {
                listener?.playTrackAt(item.position, list)
            }
        }

        override fun onLongClick(v: View): Boolean {
            val item = v.tag as Item
            val list = if (item.isTop) topTracks else tracks
            listener?.showTrackMenu(item.position, list)
            // Returning true consumes the long press, so no click follows it.
            return true
        }

        /**
         * Sets every field on each bind, so a recycled view shows nothing from the row it showed
         * before.
         */
        fun bind(track: Track, highlightedTrackId: String?, isTop: Boolean) {
            val info = track.getAlbum()
            // Without an album, the cover URL and album text are set to empty strings.
            if (info != null) {
                coverView.setUrl(info.urlPic.getImgUrl())
                albumView.text = info.name
            } else {
                coverView.setUrl("")
                albumView.text = ""
            }

            explicitView.visibility = (if (track.isExplicit()) View.VISIBLE else View.GONE)
            titleView.text = if (isTop) context.getString(R.string.search_top_track_name, track.getName()) else track.getName()
            artistView.text = track.getAllArtistName()
            // A null highlightedTrackId matches no track here, so all titles get secondaryColor.
            if (track.getTrackId() == highlightedTrackId) {
                titleView.setTextColor(highlightColor)
            } else {
                titleView.setTextColor(secondaryColor)
            }
        }
    }

    /**
     * Channel row from the top block; a click reports the FeedChannel and its index in the top
     * items.
     */
    inner class ChannelViewHolder(v: View): RecyclerView.ViewHolder(v), View.OnClickListener {
        private val coverView = v.findViewById<AsyncImageView>(R.id.ivChannelCover)
        private val nameView = v.findViewById<TextView>(R.id.tvChannelName)
        private val songCountView = v.findViewById<TextView>(R.id.tvSongCount)
        private val playlistCountView = v.findViewById<TextView>(R.id.tvPlaylistCount)

        init {
            v.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val item = v.tag as Item
            listener?.onChannelClick(item.value as FeedChannel, item.position)
        }

        fun bind(channel: FeedChannel) {
            coverView.setUrl(channel.iconUrl.getImgUrl())
            nameView.text = channel.channelName
            // Both count views stay hidden on this screen.
            songCountView.visibility = View.GONE
            playlistCountView.visibility = View.GONE
        }
    }

    /**
     * Section header; its tag holds the view type, which onClick maps to a GroupType for
     * showGroupDetail.
     */
    private inner class GroupTitleViewHolder(v: View): RecyclerView.ViewHolder(v), View.OnClickListener {
        private val titleView = v.findViewById<TextView>(R.id.tvTitle)
        private val moreView = v.findViewById<TextView>(R.id.tvMore)

        override fun onClick(v: View) {
            val type = v.tag as Int

            when (type) {
                GROUP_TITLE_TRACK -> listener?.showGroupDetail(GroupType.Track)
                GROUP_TITLE_PLAYLIST -> listener?.showGroupDetail(GroupType.Playlist)
                GROUP_TITLE_ALBUM -> listener?.showGroupDetail(GroupType.Album)
                GROUP_TITLE_ARTIST -> listener?.showGroupDetail(GroupType.Artist)
                GROUP_TITLE_USER -> listener?.showGroupDetail(GroupType.User)
            }
        }

        fun bind(i: Item) {
            itemView.tag = i.type
            val hasMore = i.value
            // The click listener is attached only when the section has more results and removed
            // otherwise, so a recycled title is clickable only when its hasMore is true. A value
            // that is not a Boolean leaves the earlier state as it was.
            if (hasMore is Boolean) {
                if (hasMore) {
                    moreView.visibility = View.VISIBLE
                    itemView.setOnClickListener(this)
                } else {
                    moreView.visibility = View.INVISIBLE
                    itemView.setOnClickListener(null)
                }
            }

            when (i.type) {
                GROUP_TITLE_TRACK -> titleView.setText(R.string.title_songs)
                GROUP_TITLE_PLAYLIST -> titleView.setText(R.string.title_playlists)
                GROUP_TITLE_ALBUM -> titleView.setText(R.string.title_albums)
                GROUP_TITLE_ARTIST -> titleView.setText(R.string.title_artists)
                GROUP_TITLE_USER -> titleView.setText(R.string.title_users)
            }
        }
    }

    /**
     * Static header for the top-results block; nothing is bound to it.
     */
    private inner class TopResultViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * The holders below reuse the shared row holders and only replace onClick, sending the tagged
     * Item's value and position to the listener.
     */
    inner class PlaylistViewHolder(v: View) : PlaylistHolder(v) {
        override fun onClick(v: View) {

            val item = v.tag as Item
            listener?.onPlaylistClick(item.value as Playlist, item.position)
        }
    }

    inner class UserViewHolder(v: View) : com.aldenor.android.bach.mymusic.adapter2.UserViewHolder(v) {
        override fun onClick(v: View) {
            val item = v.tag as Item
            listener?.onUserClick(item.value as User, item.position)
        }
    }

    inner class ArtistViewHolder(v: View) : ArtistHolder(v) {
        override fun onClick(v: View) {
            val item = v.tag as Item
            listener?.onArtistClick(item.value as Artist, item.position)
        }
    }

    inner class AlbumViewHolder(v: View) : AlbumHolder(v) {
        /**
         * v is nullable in the overridden signature, so the click is ignored when it is null.
         */
        override fun onClick(v: View?) {
            v?.let {
                val item = it.tag as Item
                listener?.onAlbumClick(item.value as Album, item.position)
            }
        }
    }
}
