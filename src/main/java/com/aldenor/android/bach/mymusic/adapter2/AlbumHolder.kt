/*
 * Base row holder for albums that fills in the cover, title, artist names and a subtitle combining
 * track count and publish date. The constructor registers the whole row for clicks, and each
 * subclass supplies onClick.
 */
package com.aldenor.android.bach.mymusic.adapter2

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.utils.TimeFormatter
import com.aldenor.android.common.image.AsyncImageView

abstract class AlbumHolder(view: View) : RecyclerView.ViewHolder(view),
    View.OnClickListener
{
    private val albumCover: AsyncImageView = view.findViewById(R.id.ivAlbumItem)
    private val albumTitle: TextView = view.findViewById(R.id.tvAlbumItem)
    private val artistName: TextView = view.findViewById(R.id.tvArtistName)
    private val songCount: TextView = view.findViewById(R.id.tvSongCount)
    private val context: Context = view.context

    init {
        view.setOnClickListener(this)
    }

    fun bindAlbum(album: Album) {
        albumTitle.text = album.name
        albumCover.setUrl(album.urlPic.getImgUrl(albumCover))
        artistName.text = album.joinArtistNames()

        // timePublished is scaled by 1000 with a Long literal, so the multiplication is done in
        // Long arithmetic before the value is formatted as year-month-day.
        val timeStr = TimeFormatter.formatTime(album.timePublished * 1000L, "yyyy-MM-dd")
        val str1 = "${album.countTracks} ${context.getString(R.string.songs)}"
        val str2 = "$str1 ${context.getString(R.string.point_separation)} $timeStr"
        // With a positive count the subtitle reads "<count> <songs> <separator> <date>"; with zero
        // tracks it shows the date alone.
        if (album.countTracks > 0) {
            songCount.text = str2
        } else {
            songCount.text = timeStr
        }
    }
}
