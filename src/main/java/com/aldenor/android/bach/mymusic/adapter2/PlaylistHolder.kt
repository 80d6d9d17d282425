/*
 * Base row holder for playlists that binds the cover, title, owner nickname, a formatted track
 * count and the creation date. The constructor registers the row for clicks, and each subclass
 * supplies onClick.
 */
package com.aldenor.android.bach.mymusic.adapter2

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.utils.TimeFormatter
import com.aldenor.android.common.image.AsyncImageView

abstract class PlaylistHolder(view: View) : RecyclerView.ViewHolder(view),
    View.OnClickListener
{
    private val cover: AsyncImageView = view.findViewById(R.id.ivPlaylistCover)
    private val channelName: TextView = view.findViewById(R.id.tvChannelName)
    private val artistName: TextView = view.findViewById(R.id.tvArtistName)
    private val songCount: TextView = view.findViewById(R.id.tvSongCount)
    private val channelTime: TextView = view.findViewById(R.id.tvChannelTime)
    private val context: Context = view.context

    init {
        view.setOnClickListener(this)
    }

    fun bindPlaylist(item: PlaylistEntity) {
        cover.setUrl(item.urlCover.getImgUrl(cover))
        channelName.text = item.title

        // When there is no owner this becomes null, and a TextView given null text shows nothing.
        artistName.text = item.owner?.nickname

        // The track count is substituted into a string resource template rather than concatenated.
        songCount.text = context.getString(R.string.playlist_song_count, item.trackCount)

        // timeCreated is scaled by 1000 before it is formatted as year-month-day.
        channelTime.text = TimeFormatter.formatTime(item.timeCreated * 1000, "yyyy-MM-dd")
    }
}
