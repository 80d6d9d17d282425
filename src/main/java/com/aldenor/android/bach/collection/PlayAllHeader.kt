/*
 * Wraps an inflated header view whose play-all, download and manager controls pass the current
 * track list to a PlayAllListener. The owner calls updateTracks to supply the list and count text,
 * and setListener to receive clicks. Until then, clicks pass an empty list or reach no listener.
 * Downloading depends on DownloadQuotaManager in two places: the check made when the button is
 * clicked, and the dimmed alpha set by updateDownloadAlpha.
 */
package com.aldenor.android.bach.collection

import android.view.View
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.device.DownloadQuotaManager

class PlayAllHeader(private val view:View) : View.OnClickListener {

    interface PlayAllListener {
        fun onPlayAll(tracks: List<Track>)
        fun onDownloadClick(tracks: List<Track>)
        fun onManagerClick(tracks: List<Track>)
    }


    private val playAllButton = view.findViewById<View>(R.id.ivPlayAll)
    private val playAllPrefix = view.findViewById<View>(R.id.tvPlayAllPrefix)
    private val downloadButton = view.findViewById<View>(R.id.ivDownload)
    private val managerButton = view.findViewById<View>(R.id.ivManager)
    private val countText = view.findViewById<TextView>(R.id.tvPlayAllCount)
    private val divider = view.findViewById<View>(R.id.divider)

    /**
     * Null until updateTracks runs; onClick then falls back to an empty list.
     */
    private var tracks:List<Track>? = null
    private var listener: PlayAllListener? = null

    init {
        // Hidden at construction; setDividerVisible later switches between VISIBLE and INVISIBLE,
        // so once shown the divider keeps its space when hidden again.
        divider.visibility = View.GONE
        playAllPrefix.setOnClickListener(this)
        playAllButton.setOnClickListener(this)
        downloadButton.setOnClickListener(this)
        managerButton.setOnClickListener(this)
        updateDownloadAlpha()
    }

    fun setDividerVisible(visible: Boolean) {
        divider.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun updateTracks(tracks: List<Track>) {
        // Shows the count in parentheses, e.g. a list of 5 tracks gives " (5)".
        countText.text = " (${tracks.size})"
        this.tracks = tracks
    }

    override fun onClick(v: View) {
        val trackList = tracks ?: emptyList()
        when (v) {
            // The prefix text and the icon both trigger play-all.
            playAllPrefix, playAllButton -> listener?.onPlayAll(trackList)
            downloadButton -> {
                // The quota is checked again at click time. A button dimmed earlier still works if
                // the quota now allows downloads, and a toast replaces the callback when it does
                // not.
                if (DownloadQuotaManager.isDownloadAllowed()) {
                    listener?.onDownloadClick(trackList)
                } else {
                    ToastUtil.showMessage(DownloadQuotaManager.getQuotaMessage())
                }
            }
            managerButton -> listener?.onManagerClick(trackList)
            else -> { /* do nothing */ }
        }
    }

    fun setVisible(visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setManagerVisible(visible: Boolean) {
        managerButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setListener(listener: PlayAllListener) {
        this.listener = listener
    }

    /**
     * Only the look changes: at 0.6 alpha the button stays clickable, and onClick does the real
     * gating.
     */
    fun updateDownloadAlpha() {
        if (DownloadQuotaManager.isDownloadAllowed()) {
            downloadButton.alpha = 1.0f
        } else {
            downloadButton.alpha = 0.6f
        }
    }
}
