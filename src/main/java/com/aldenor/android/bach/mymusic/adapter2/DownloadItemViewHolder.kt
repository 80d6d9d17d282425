/*
 * Shows one download row's state and turns taps on its controls into download actions. bind looks
 * up the track's media record through MediaManager, colours the text and calls updateActions,
 * which shows at most one of the pending spinner, the circular progress bar or the operation icon.
 * The bound track is kept in currentTrack so that onClick can read its status again at tap time
 * and then either cancel the download or hand the track to listener.
 */
package com.aldenor.android.bach.mymusic.adapter2

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.mymusic.adapter.DownloadInfoAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class DownloadItemViewHolder(holder: BaseViewHolder): View.OnClickListener {
    private val itemView = holder.itemView
    private val context = itemView.context
    /**
     * Receives the play and remove callbacks from the operation icon; while it is null those taps
     * do nothing.
     */
    var listener: DownloadInfoAdapter.DownloadInfoListener? = null

    private val progressView: CircularProgressBar = itemView.findViewById(R.id.ivDownloadProgress)
    private val pendingView: ProgressBar  = itemView.findViewById(R.id.ivPending)
    private val operationIcon: ImageView = itemView.findViewById(R.id.ivDownloadOperationIcon)
    private val titleView: TextView = itemView.findViewById(R.id.tvTrackName)
    /**
     * Nullable because a row layout may not contain these views; findViewById then yields null and
     * the safe calls below skip them.
     */
    private val artistView: TextView? = itemView.findViewById(R.id.tvArtistsName)
    private val numberView: TextView? = itemView.findViewById(R.id.tvDownloadItemNumber)

    private val primaryColor = context.resources.getColor(R.color.color_set_c1)
    private val secondaryColor = context.resources.getColor(R.color.color_set_c2)
    private var currentTrack: Track? = null
    /**
     * Set to true in init, so finished downloads show the more icon unless a caller clears this
     * flag before bind.
     */
    var showMoreButton = false

    init {
        progressView.setOnClickListener(this)
        operationIcon.setOnClickListener(this)
        pendingView.setOnClickListener(this)
        showMoreButton = true
    }

    /**
     * The field keeps the bound track for onClick, while the currentTrack argument is only
     * compared to pick the title colour: the matching track gets primaryColor and any other row
     * gets secondaryColor.
     */
    fun bind(track: Track, currentTrack: Track? = null) {
        this.currentTrack = track
        val media = MediaManager.getMedia(track.getVid(), 1)
        val state = media.fileStatus
        val progress = media.downloadProgress

        // Init icon
        updateActions(state, progress)

        // Init color
        val titleSubColor = context.resources.getColor(R.color.color_set_c13)
        val subColor = context.resources.getColor(R.color.color_set_c9)
        val c3 = context.resources.getColor(R.color.color_set_c3)
        val c2 = context.resources.getColor(R.color.color_set_c2)

        // States 1 to 3 use the normal palette and state 4 greys every text view with one colour;
        // any other state keeps whatever colours the recycled view already had.
        when(state) {
            1,
            2,
            3 -> {
                numberView?.setTextColor(titleSubColor)
                titleView.setTextColor(c2)
                artistView?.setTextColor(c3)
            }
            4 -> {
                numberView?.setTextColor(subColor)
                titleView.setTextColor(subColor)
                artistView?.setTextColor(subColor)
            }
        }

        if (track == currentTrack) {
            titleView.setTextColor(primaryColor)
        } else {
            titleView.setTextColor(secondaryColor)
        }
    }

    // State 1: pending, 2: downloading, 3: downloaded, 4: failed
    private fun updateActions(state: Int, progress: Int) {
        // Everything is hidden first so that a recycled row never keeps a control from its
        // previous state.
        progressView.visibility = View.INVISIBLE
        pendingView.visibility = View.INVISIBLE
        operationIcon.visibility = View.INVISIBLE

        when (state) {
            1 -> {
                pendingView.setOnClickListener(this)
                pendingView.visibility = View.VISIBLE
            }
            2 -> {
                operationIcon.setOnClickListener(null)
                progressView.visibility = View.VISIBLE
                progressView.setOnClickListener(this)
                if (progress >= 0) {
                    progressView.progress = progress.toFloat()
                    // A full bar is replaced by the state 3 controls: progress 100 draws 100, then
                    // the recursive call hides the bar and shows the more icon. Negative progress
                    // leaves the bar's value untouched.
                    if (progress > 99) {
                        updateActions(3, 100)
                    }
                }
            }
            3 -> {
                if (showMoreButton) {
                    operationIcon.setOnClickListener(this)
                    operationIcon.visibility = View.VISIBLE
                    operationIcon.setImageResource(R.drawable.common_track_list_more)
                }
            }
            4 -> {
                operationIcon.setImageResource(R.drawable.my_music_download_detail_retry)
                operationIcon.setOnClickListener(this)
                operationIcon.visibility = View.VISIBLE
            }
            else -> {
            }
        }

    }

    override fun onClick(v: View?) {
        currentTrack?.let<Track, Unit> { track ->
            if (v == null) return
            val id = v.id
            // Status is read again here, so a tap acts on the current state rather than the one
            // seen at bind; a control whose state has since changed does nothing.
            val state = MediaManager.getMedia(track.getVid(), 1).fileStatus

            when (id) {
                R.id.ivPending -> {
                    if (state == 1) {
                        MediaManager.cancelDownload(track.getVid())
                    }
                }

                R.id.ivDownloadProgress -> {
                    if (state == 2) {
                        MediaManager.cancelDownload(track.getVid())
                    }
                }

                R.id.ivDownloadOperationIcon -> {
                    // In state 4 the icon shows retry and asks the listener to play the track; in
                    // state 3 it shows more and asks the listener to remove it.
                    if (state == 4) {
                        listener?.onTrackPlay(track)
                    } else if (state == 3) {
                        listener?.onTrackRemove(track)
                    }
                }
            }
        }
    }
}
