/*
 * Shows tracks as download rows, each bound through a DownloadItemViewHolder that is cached in the
 * row view's tag and given the current listener and playing track. updateTrackStatus swaps a
 * changed track into the list and redraws its row. onPlaybackStateChanged records which track is
 * playing and rebinds every row so each holder can reflect it.
 */
package com.aldenor.android.bach.mymusic.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.mymusic.adapter2.DownloadItemViewHolder
import com.aldenor.android.bach.playing.service.PlayerController
import com.bytedance.common.utility.Logger
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DownloadInfoAdapter(
        private val context: Context) :
        BaseQuickAdapter<Track, BaseViewHolder>(R.layout.my_music_download_info_item) {
    private var playingTrack: Track? = null
    private var listener: DownloadInfoListener? = null

    override fun convert(helper: BaseViewHolder, item: Track) {
        // The holder is created once per row view and kept in its tag, so rebinding a recycled
        // view reuses it instead of building a new one.
        var viewHolder = helper.itemView.getTag() as? DownloadItemViewHolder
        if (viewHolder == null) {
            viewHolder = DownloadItemViewHolder(helper)
        }
        helper.itemView.setTag(viewHolder)
        // This is assigned on every bind, so a listener set after rows were shown reaches each row
        // the next time that row is bound.
        viewHolder.listener = listener
        helper.a(R.id.tvDownloadItemNumber, (1 + helper.e() - r()).toString())
        helper.a(R.id.tvTrackName, item.getName())
        helper.a(R.id.tvArtistsName, item.getAllArtistName())

        val explicitView = helper.c(R.id.tvExplicit) as TextView?
        explicitView?.let {
            if (item.isExplicit()) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
        viewHolder.bind(item, playingTrack)
    }

    fun updateTrackStatus(track: Track): Boolean {
        // The media lookup is used only for the log line below.
        val media = MediaManager.getMedia(track.getVid(), 1)
        Logger.c("MediaManager", "downloadStatusChanged "
                + media + " " + media.fileStatus + " " + media.downloadProgress)
        // When the track is found, the entry at that index is replaced by the passed object and
        // false is returned. When it is missing, nothing changes and true is returned.
        val index = q().indexOf(track)
        if (index >= 0) {
            q().removeAt(index)
            q().add(index, track)
            val rvView = d(index + r(), R.id.rlMyMusicDownloadInfoItem)
            // The row is redrawn only when its rlMyMusicDownloadInfoItem view is visible. A null view
            // counts as not visible.
            if (rvView?.visibility == View.VISIBLE) {
                c(index + r())
            }
            return false
        }
        return true
    }

    fun onPlaybackStateChanged(trackInfo: Track, playState: PlayerController.PlaybackState) {
        // Any state other than playing clears the playing track, and the full refresh lets every
        // row drop or show its playing look.
        if (playState == PlayerController.PlaybackState.PLAYBACK_STATE_PLAYING) {
            playingTrack = trackInfo
        } else {
            playingTrack = null
        }
        notifyDataSetChanged()
    }

    fun setListener(listener: DownloadInfoListener) {
        this.listener = listener
    }

    interface DownloadInfoListener {
        fun onTrackPlay(track: Track)
        fun onTrackRemove(track: Track)
    }
}
