/*
 * Lists videos behind one extra leading entry for picking a local video, so adapter position p
 * shows videos[p - 1]. An online video shows a download state from MediaManager and can be
 * selected only when its media has file status 3. Taps on its progress view or hint view request a
 * download instead. Bound holders are cached by vid and by video index so that download events and
 * selection changes can update one row without a rebind. Each cache hit is checked against the
 * row's current tags because holders are recycled. selectedPosition is a video index, not an
 * adapter position.
 */
package com.aldenor.android.bach.share.lyricsvideo.adapter

import android.animation.Animator
import android.app.Activity
import android.graphics.PointF
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.event.MediaErrorEvent
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.share.model.LyricsPosterVideoLocal
import com.aldenor.android.bach.share.model.LyricsPosterVideoNet
import com.aldenor.android.bach.share.model.LyricsPosterVideoWrapper
import com.aldenor.android.common.image.AsyncImageView
import java.io.File

class VideoAdapter(private val activity: Activity, private val videos: List<LyricsPosterVideoWrapper>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    /**
     * Holds the last holder bound for each online vid. The entry may point to a holder that has
     * since been rebound to another item, so findHolderByVid filters these out through tag_vid.
     */
    private val vidHolders = android.support.v4.util.ArrayMap<String, VideoViewHolder>()
    /**
     * Holds the last holder bound for each video index (adapter position minus one).
     * findHolderByPosition checks each entry against tag_position.
     */
    private val positionHolders = SparseArray<VideoViewHolder>()
    private var listener: OnVideoSelectedListener? = null
    /**
     * Index into videos of the checked item. It starts at the first video and is -1 after
     * clearSelection, which matches no row.
     */
    private var selectedPosition = 0

    companion object {
        private const val TYPE_ITEM_LOCAL = 0
        private const val TYPE_ITEM_NET = 1
    }

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val previewView = itemView.findViewById<AsyncImageView>(R.id.share_aivVideoPreview)
        val checkHintView = itemView.findViewById<View>(R.id.viewCheckHint)
        val progressView = itemView.findViewById<LottieAnimationView>(R.id.share_lavProgress)
        val doneView = itemView.findViewById<LottieAnimationView>(R.id.share_lavDone)
        val notDownloadHintView = itemView.findViewById<View>(R.id.share_viewNotDownloadHint)
    }

    class LocalVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Hides the done animation once it finishes playing; the other callbacks do nothing.
     */
    class DownloadAnimationListener(private val viewHolder: VideoViewHolder, private val showDone: Boolean) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            viewHolder.doneView.visibility = View.INVISIBLE
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_ITEM_LOCAL -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.share_item_choose_local_video, parent, false)
                view.setOnClickListener(this)
                holder = LocalVideoViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.share_item_video, parent, false)
                view.setOnClickListener(this)
                val vh = VideoViewHolder(view)
                // Online rows load both Lottie animations once, when the row is created. The
                // progress view and the not-downloaded hint also get this adapter as click
                // listener, so onClick tells them apart from the row by view id.
                vh.progressView.setAnimation("anim_download_progress.json")
                vh.doneView.setAnimation("anim_download_done.json")
                vh.progressView.setOnClickListener(this)
                vh.notDownloadHintView.setOnClickListener(this)
                holder = vh
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        // With three videos the count is 4, and positions 1 to 3 map to videos[0] to videos[2].
        return videos.size + 1 // 一个空的本地视频item
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every row gets this tag, including the local-video entry, because onClick chooses
        // between the two kinds of entry from it.
        holder.itemView.setTag(R.id.tag_position, position)
        if (holder is VideoViewHolder) {
            // Converts the adapter position to a video index; for example, position 1 binds
            // videos[0].
            val pos = position - 1
            val item = videos[pos].videoInfo
            if (item is LyricsPosterVideoNet) {
                holder.itemView.setTag(R.id.tag_vid, item.vid)

                holder.previewView.setUrl(item.video_image.getImgUrl())
                if (pos == selectedPosition) {
                    holder.checkHintView.visibility = View.VISIBLE
                } else {
                    holder.checkHintView.visibility = View.INVISIBLE
                }
                holder.doneView.visibility = View.INVISIBLE
                // The progress and hint views need the row position too, because their clicks
                // reach onClick with them as the clicked view rather than the row.
                holder.progressView.setTag(R.id.tag_position, position)
                holder.notDownloadHintView.setTag(R.id.tag_position, position)
                // Binding never plays the done animation; only onDownloadEvent passes true.
                MediaManager.getMedia(item.vid, 2).let {
                    updateDownloadState(holder, it, false)
                }
                vidHolders.put(item.vid, holder)
            } else if (item is LyricsPosterVideoLocal) {
                // Clears the vid so that a recycled holder still cached in vidHolders under an old
                // vid fails the check in findHolderByVid.
                holder.itemView.setTag(R.id.tag_vid, null)
                holder.checkHintView.visibility = if (pos == selectedPosition) View.VISIBLE else View.INVISIBLE
                holder.previewView.setUrl(Uri.fromFile(File(item.coverPath)).toString())
                holder.notDownloadHintView.visibility = View.GONE
                holder.progressView.visibility = View.INVISIBLE
                holder.doneView.visibility = View.INVISIBLE
            }
            positionHolders.put(pos, holder)
        } else if (holder is LocalVideoViewHolder) {
            holder.itemView.setTag(R.id.tag_vid, null)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_ITEM_LOCAL else TYPE_ITEM_NET
    }

    override fun onClick(v: View?) {
        v?.let { view ->
            val itemPosition = view.getTag(R.id.tag_position) ?: return
            (itemPosition as? Int)?.also {
                // Position 0 is the local-video entry; it has no download state, and a tap only
                // notifies the listener.
                if (it == 0) {
                    // 本地视频
                    listener?.onLocalVideoClick()
                } else {
                    // 在线视频
                    val position = it - 1
                    val item = videos[position]
                    when (view.id) {
                        R.id.share_flVideoItem -> {
                            val videoInfo = item.videoInfo
                            var cancel = false
                            if (videoInfo is LyricsPosterVideoNet) {
                                // An online video whose media status is anything but 3 is not
                                // selectable, and the tap is ignored. Any other item type is
                                // selectable.
                                if (MediaManager.getMedia(videoInfo.vid, 2).fileStatus != 3) {
                                    cancel = true
                                }
                            }

                            if (!cancel) {
                                // Only the two affected rows are updated here, with no rebind. A
                                // row that is off screen or recycled returns null, and its next
                                // bind repaints it from selectedPosition.
                                findHolderByPosition(selectedPosition)?.let { it.checkHintView?.visibility = View.INVISIBLE }
                                selectedPosition = position
                                findHolderByPosition(position)?.let { it.checkHintView?.visibility = View.VISIBLE }
                                listener?.onVideoSelected(videos[position], position)
                            }
                        }
                        R.id.share_lavProgress, R.id.share_viewNotDownloadHint -> {
                            if (item.videoInfo is LyricsPosterVideoNet) {
                                val videoInfo = item.videoInfo
                                MediaManager.getMedia(videoInfo.vid, 2).let {
                                    // A download is requested only when the status is none of 1, 2
                                    // or 3. A tap while the media is in one of those states does
                                    // nothing.
                                    if (it.fileStatus != 3
                                            && it.fileStatus != 2
                                            && it.fileStatus != 1) {
                                        MediaManager.downloadMedia(activity, "", videoInfo.vid, 2, QUALITY.higher)
                                    }
                                }
                            }
                        }
                        else -> {

                        }
                    }
                }
            }
        }
    }

    private fun findHolderByVid(vid: String): VideoViewHolder? {
        vidHolders[vid]?.let {
            val tag = it.itemView.getTag(R.id.tag_vid)
            // The holder must still be bound to this vid. Otherwise it has been reused for another
            // item and is not returned.
            if (tag is String && tag == vid) {
                return it
            }
        }
        return null
    }

    private fun findHolderByPosition(position: Int): VideoViewHolder? {
        positionHolders[position]?.let {
            val tag = it.itemView.getTag(R.id.tag_position)
            // For example, video index 2 matches only when the holder's tag_position is 3, meaning
            // it still shows adapter position 3.
            if (tag is Int && tag - 1 == position) {
                return it
            }
        }
        return null
    }

    fun onDownloadEvent(event: MediaErrorEvent) {
        // Updates the row only if a holder is currently bound to the event's vid. A vid that is
        // not bound gets its state from MediaManager at its next bind.
        findHolderByVid(event.media.vid)?.let { updateDownloadState(it, event.media, true) }
    }

    fun clickFirstItem() {
        // Clicks the row for videos[0] (adapter position 1) through onClick, so the same view-id,
        // selection and status checks apply. Nothing happens if that row is not bound.
        findHolderByPosition(0)?.let { it.itemView.performClick() }
    }

    fun clearSelection() {
        // -1 matches no video index, so after the rebind no row shows the check hint.
        selectedPosition = -1
        notifyDataSetChanged()
    }

    private fun updateDownloadState(holder: VideoViewHolder, media: Media, showDoneWhenFinish: Boolean) {
        when (media.fileStatus) {
            3 -> {
                holder.progressView.visibility = View.INVISIBLE
                holder.notDownloadHintView.visibility = View.GONE
                if (showDoneWhenFinish) {
                    holder.doneView.visibility = View.VISIBLE
                    // The listener list is cleared before adding, so repeated events on one holder
                    // do not pile up listeners.
                    holder.doneView.playAnimation()
                    holder.doneView.removeAllAnimatorListeners()
                    holder.doneView.addAnimatorListener(DownloadAnimationListener(holder, showDoneWhenFinish))
                } else {
                    holder.doneView.visibility = View.INVISIBLE
                }
            }
            else -> {
                holder.notDownloadHintView.visibility = View.VISIBLE
                holder.progressView.visibility = View.VISIBLE
                holder.doneView.visibility = View.INVISIBLE
            }
        }
        if (media.downloadProgress >= 0) {
            // Moves the Lottie layer at key path Progress to y = -downloadProgress; for example,
            // progress 40 places it at (0, -40). A negative progress sets no value here.
            holder.progressView.addValueCallback(KeyPath("Progress"), LottieProperty.TRANSFORM_POSITION, LottieValueCallback(PointF(0f, -media.downloadProgress.toFloat())))
        }
    }

    fun setListener(listener: OnVideoSelectedListener?) {
        this.listener = listener
    }

    interface OnVideoSelectedListener {
        fun onVideoSelected(video: LyricsPosterVideoWrapper, position: Int)
        fun onLocalVideoClick()
    }
}
