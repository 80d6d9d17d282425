/*
 * Base row holder for artists that sets the name and picture, and builds a subtitle from follower
 * and track counts. The constructor registers the row for clicks, which subclasses handle in
 * onClick.
 */
package com.aldenor.android.bach.mymusic.adapter2

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.common.image.AsyncImageView

abstract class ArtistHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    private val context: Context = view.context
    private val cover: AsyncImageView = view.findViewById(R.id.ivImage)
    private val title: TextView = view.findViewById(R.id.tvTitle)
    private val count: TextView = view.findViewById(R.id.tvCount)

    init {
        itemView.setOnClickListener(this)
    }

    fun bindArtist(artist: ArtistEntity) {
        title.text = artist.name
        cover.setUrl(artist.picUrl.getImgUrl(cover))

        val str1 = "${artist.countCollected} ${context.getString(R.string.followers)}"
        val str2 = "${artist.countTracks} ${context.getString(R.string.songs)}"
        // Only positive counts are shown. With 10 followers and 0 tracks only the follower text
        // appears, with both positive they are joined by the separator, and with both zero the
        // subtitle is empty.
        val text = if (artist.countCollected > 0 && artist.countTracks > 0) {
            "$str1 ${context.getString(R.string.point_separation)} $str2"
        } else if (artist.countCollected > 0) {
            str1
        } else if (artist.countTracks > 0) {
            str2
        } else {
            ""
        }

        count.text = text
    }
}
