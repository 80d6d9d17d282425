/*
 * Base row holder for tracks that shows a display number, name, artist with album and an explicit
 * label. It colours the number and name when the track matches the playing id, and fades them when
 * the track has no vid. The constructor wires row clicks, more-button clicks and row long-clicks
 * to this holder, and subclasses tell them apart by view id.
 */
package com.aldenor.android.bach.mymusic.adapter2

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Track

abstract class TrackHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener,
    View.OnLongClickListener
{
    private val songIndex: TextView = view.findViewById(R.id.tvSongIndex)
    private val songName: TextView = view.findViewById(R.id.tvSongName)
    private val peopleName: TextView = view.findViewById(R.id.tvPeopleName)
    // This field is public so the adapter can tag the more button with the track index.
    val moreButton: ImageView = view.findViewById(R.id.ivMore)
    private val explicitLabel: TextView = view.findViewById(R.id.tvExplicit)
    private val context: Context = view.context
    // Both colours are resolved once per holder, not once per bind.
    private var highlightColor: Int = context.resources.getColor(R.color.color_set_c1)
    private var normalColor: Int = context.resources.getColor(R.color.color_set_c2)

    init {
        view.setOnClickListener(this)
        moreButton.setOnClickListener(this)
        view.setOnLongClickListener(this)
    }

    // position is the number to display, which the caller supplies as one-based, not the adapter
    // position.
    fun bindTrack(track: Track, position: Int, playingTrackId: String?) {
        songIndex.text = position.toString()
        songName.text = track.getName()
        peopleName.text = track.getArtistWithAlbum()
        explicitLabel.visibility = if (track.isExplicit()) View.VISIBLE else View.GONE

        // Holders are recycled, so both branches set colour and alpha explicitly; setting only one
        // state would leave a previous row's highlight or fading behind.
        if (track.getTrackId() == playingTrackId) {
            songIndex.setTextColor(highlightColor)
            songName.setTextColor(highlightColor)
        } else {
            songIndex.setTextColor(normalColor)
            songName.setTextColor(normalColor)
        }

        // A track without a vid has its number and name faded to 30% opacity.
        if (!track.hasVid()) {
            songIndex.alpha = 0.3f
            songName.alpha = 0.3f
        } else {
            songIndex.alpha = 1.0f
            songName.alpha = 1.0f
        }

    }

}
