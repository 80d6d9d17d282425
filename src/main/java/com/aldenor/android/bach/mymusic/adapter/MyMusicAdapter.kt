/*
 * Builds the my-music list from InfoItem rows, followed by a playlist section. That section is one
 * placeholder row when there are no playlists, and one row per playlist otherwise. getItemViewType
 * reads the InfoItem type for positions inside infoItems and picks 4 or 5 after them.
 * onCreateViewHolder turns that type into a holder, and onBindViewHolder fills the holder by
 * checking its class. Bound data is kept in view tags, which the holders' click handlers read back
 * before calling MyMusicListener. An adapter-wide swipeLayout field lets opening one playlist row
 * close the row opened before it.
 */
package com.aldenor.android.bach.mymusic.adapter

import android.content.Context
import android.content.res.Resources
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.PlaylistEntity as Playlist
import com.aldenor.android.bach.mymusic.beans.InfoItem
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.image.AsyncImageView
import com.daimajia.swipe.SwipeLayout

class MyMusicAdapter (
        private val context: Context,
        private var listener: MyMusicListener?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val resources: Resources = context.resources
    private val infoItems: ArrayList<InfoItem> = ArrayList()
    private val playlists: ArrayList<Playlist> = ArrayList()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var swipeLayout: SwipeLayout? = null
    /**
     * A delete click sets this just before onPlaylistDeleted is called, so the listener reads the
     * chosen playlist from here. Until then it holds a new Playlist.
     */
    var selectedPlaylist = Playlist()

    // View types: 0 collect, 1 recent, 2 download, 3 playlist header,
    // 4 empty playlist, 5 playlist item, 6 profile
    init {
        // These are the default rows in display order: profile, download, recent, collect, then
        // the playlist header. updateData replaces this whole list, so after that the order comes
        // from the caller.
        infoItems.add(InfoItem(6, 0))
        infoItems.add(InfoItem(2, 0))
        infoItems.add(InfoItem(1, 0))
        infoItems.add(InfoItem(0, 0))
        infoItems.add(InfoItem(3, 0))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Types 0, 1 and 2 share one layout and holder, and any unknown type also gets an
        // InfoViewHolder.
        return when(viewType) {
            6 -> ProfileViewHolder(inflater.inflate(R.layout.layout_my_music_profile, parent, false))
            2 -> InfoViewHolder(inflater.inflate(R.layout.list_my_music_item, parent, false))
            1 -> InfoViewHolder(inflater.inflate(R.layout.list_my_music_item, parent, false))
            0 ->InfoViewHolder(inflater.inflate(R.layout.list_my_music_item, parent, false))
            3 -> PlaylistHeaderViewHolder(inflater.inflate(R.layout.list_my_music_playlist, parent, false))
            4 -> EmptyPlaylistViewHolder(inflater.inflate(R.layout.list_my_music_playlist_empty, parent, false))
            5 -> PlaylistItemViewHolder(inflater.inflate(R.layout.list_my_music_playlist_item, parent, false))
            else -> InfoViewHolder(inflater.inflate(R.layout.list_my_music_item, parent, false))
        }
    }

    override fun getItemCount(): Int {
        // An empty playlist section still takes one row for the placeholder. With five info items,
        // no playlists gives 6 rows and three playlists give 8.
        return if (playlists.isEmpty()) infoItems.size + 1 else infoItems.size + playlists.size
    }

    override fun getItemViewType(position: Int): Int {
        // Example with five info items: position 3 returns infoItems[3].type, and position 5
        // returns 4 when there are no playlists and 5 otherwise.
        return if (position < infoItems.size) {
            infoItems[position].type
        } else {
            if (playlists.isEmpty()) 4 else 5
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The branch is chosen by holder class, so types 0, 1, 2 and unknown types all take the
        // InfoViewHolder branch and index infoItems by position.
        if (holder is InfoViewHolder) {
            val infoItem = infoItems[position]
            var iconRes = 0
            var titleRes = 0
            // The icon and title come from the item type, and the count is shown in brackets: a
            // count of 12 becomes "(12)".
            when(infoItem.type) {
                1 -> {
                    iconRes = R.drawable.me_recently_played_icon
                    titleRes = R.string.mymusic_recent_play_text
                }
                0 -> {
                    iconRes = R.drawable.me_collect_icon
                    titleRes = R.string.mymusic_collect_text
                }
                2 -> {
                    iconRes = R.drawable.me_download_icon
                    titleRes = R.string.mymusic_download_text
                }
            }
            holder.icon.setImageResource(iconRes)
            holder.label.setText(titleRes)
            holder.count.text = "(" + infoItem.count + ")"
            // InfoViewHolder.onClick reads this back to tell the listener which row was tapped.
            holder.itemView.tag = infoItem
        } else if (holder is ProfileViewHolder) {
            val isLoggedIn = AccountManager.isLoggedIn()
            val userInfo = AccountManager.getUserData()
            holder.itemView.tag = infoItems[position]
            // A disabled row view does not perform its click. So tapping the row reaches
            // onProfileItemClick while logged out but not while logged in. profileButton's own
            // enabled state is not changed here.
            holder.itemView.isEnabled = !isLoggedIn
            // Being logged in without user data falls through to the logged-out look with the
            // login text. An empty nickname shows the default display name instead.
            if (isLoggedIn && userInfo != null) {
                if (userInfo.nickname.isNotEmpty()) {
                    holder.userName.text = userInfo.nickname
                } else {
                    holder.userName.setText(R.string.default_display_name)
                }
                val url = userInfo.avatarUrl.getImgUrl()
                holder.avatar.setUrl(url)
            } else {
                holder.avatar.setUrl("")
                holder.userName.setText(R.string.mymusic_login)
            }
        } else if (holder is PlaylistHeaderViewHolder) {
            val infoItem = infoItems[position]
            holder.icon.setImageResource(R.drawable.me_playlist_icon)
            holder.label.setText(R.string.my_music_my_playlist_text)
            holder.itemView.tag = infoItem
            // With no playlists the header hides its plus button and count. Creating a playlist is
            // then offered by the placeholder row, whose click calls the same onCreatePlaylist.
            if (playlists.isEmpty()) {
                holder.plusView.visibility = View.GONE
                holder.count.visibility = View.GONE
            } else {
                holder.count.text = "(" + playlists.size + ")"
                holder.count.visibility = View.VISIBLE
                holder.plusView.visibility = View.VISIBLE
            }
        } else if (holder is PlaylistItemViewHolder) {
            // Playlist rows start right after the info rows: with five info items, position 7 maps
            // to playlists[2]. An out-of-range index skips binding, leaving whatever the recycled
            // view last showed.
            val i = position - infoItems.size
            if (!playlists.isEmpty() && i < playlists.size) {
                val item = playlists[i]
                // PlaylistItemViewHolder.onClick reads both tags back, one for opening and one for
                // deleting.
                holder.contentView.tag = item
                holder.deleteView.tag = item
                holder.image.setUrl(item.urlCover.getImgUrl())
                holder.title.text = item.title
                holder.count.text = context.getString(R.string.playlist_song_count, item.trackCount)
            }
        }
    }

    fun updateData(data: List<InfoItem>, playlist: List<Playlist>?) {
        // Info rows are always replaced. A null playlist argument keeps the current playlists,
        // while an empty list clears them.
        infoItems.clear()
        infoItems.addAll(data)

        if ( playlist != null ) {
            playlists.clear()
            playlists.addAll(playlist)
        }
        notifyDataSetChanged()
    }

    interface MyMusicListener {
        fun onProfileClick()
        fun onProfileItemClick()
        fun onInfoClick(info: InfoItem)
        fun onCreatePlaylist()
        fun onPlaylistClick(playlist: Playlist)
        fun onPlaylistDeleted()
    }

    inner class EmptyPlaylistViewHolder(view: View) :
            RecyclerView.ViewHolder(view), View.OnClickListener {
        private val createView: View = view.findViewById(R.id.createView)

        /**
         * Only createView reacts to clicks, not the whole row.
         */
        init { createView.setOnClickListener(this) }

        override fun onClick(v: View?) {
            listener?.onCreatePlaylist()
        }

    }

    inner class PlaylistHeaderViewHolder(view: View) :
            RecyclerView.ViewHolder(view), View.OnClickListener {
        val plusView: ImageView = view.findViewById(R.id.plusView)
        val icon : ImageView = view.findViewById(R.id.ivIcon)
        val label: TextView = view.findViewById(R.id.labelView)
        val count: TextView = view.findViewById(R.id.tvCountView)

        init {
            plusView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            listener?.onCreatePlaylist()
        }

    }

    inner class InfoViewHolder(view: View) :
            RecyclerView.ViewHolder(view), View.OnClickListener {
        val icon : ImageView = view.findViewById(R.id.ivIcon)
        val label: TextView = view.findViewById(R.id.labelView)
        val count: TextView = view.findViewById(R.id.tvCountView)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Views without a tag are skipped; otherwise the tag set in onBindViewHolder is cast
            // back to InfoItem.
            if (v != null && v.tag != null) {
                val infoItem = v.tag as InfoItem
                listener?.onInfoClick(infoItem)
            }
        }
    }

    inner class PlaylistItemViewHolder(view: View) :
            RecyclerView.ViewHolder(view), View.OnClickListener {
        val image: AsyncImageView = view.findViewById(R.id.ivImage)
        val title: TextView = view.findViewById(R.id.tvTitle)
        val count: TextView = view.findViewById(R.id.tvCount)
        val deleteView: View = view.findViewById(R.id.rlDelete)
        /**
         * This private property shadows the adapter's field of the same name, which is why the
         * listener below reaches the shared field through this@MyMusicAdapter.
         */
        private val swipeLayout : SwipeLayout = view.findViewById(R.id.sdPlaylist)
        val contentView: View = view.findViewById(R.id.playlistContent)

        init {
            contentView.setOnClickListener(this)
            deleteView.setOnClickListener(this)
            // The adapter-wide swipeLayout field is shared by all rows. One callback stores the
            // layout it is given. Another, called with a different layout, calls close() on the stored
            // one and clears the field.
            swipeLayout.addSwipeListener(object: SwipeLayout.SwipeListener{
                override fun onStartClose(layout: SwipeLayout?) {

                }

                override fun onUpdate(layout: SwipeLayout?, left: Int, top: Int) {

                }

                override fun onHandRelease(layout: SwipeLayout?, rightOffset: Float, bottomOffset: Float) {

                }

                // When the stored row itself starts opening again, the two layouts match and
                // nothing is closed.
                override fun onStartOpen(layout: SwipeLayout?) {
                    // close the row that was left open before
                    if (layout != this@MyMusicAdapter.swipeLayout) {
                        this@MyMusicAdapter.swipeLayout?.close()
                        this@MyMusicAdapter.swipeLayout = null
                    }
                }

                // Closing does not clear the stored layout, so a row closed by hand stays stored
                // until another row starts opening.
                override fun onClose(layout: SwipeLayout?) {

                }

                override fun onOpen(layout: SwipeLayout?) {
                    this@MyMusicAdapter.swipeLayout = layout
                }
            })
        }

        override fun onClick(v: View) {
           // Delete stores the tagged playlist in selectedPlaylist and notifies with no argument,
           // while a content tap passes the playlist directly.
           when (v.id) {
               R.id.rlDelete -> {
                   selectedPlaylist = v.tag as Playlist
                   listener?.onPlaylistDeleted()
               }
               R.id.playlistContent -> {
                   listener?.onPlaylistClick(v.tag as Playlist)
               }
           }
        }
    }

    inner class ProfileViewHolder(root: View) :
            RecyclerView.ViewHolder(root), View.OnClickListener {
        val userName: TextView = root.findViewById(R.id.tvUserName)
        val avatar: AsyncImageView = root.findViewById(R.id.ivUser)
        private val profileButton: TextView = root.findViewById(R.id.profileButton)

        init {
            root.setOnClickListener(this)
            profileButton.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Any clicked view other than profileButton, which here is the row root, counts as a
            // click on the profile row.
            if (v == null) return
            when(v.id) {
                R.id.profileButton -> {
                    listener?.onProfileClick()
                }
                else -> {
                    listener?.onProfileItemClick()
                }
            }
        }
    }
}
