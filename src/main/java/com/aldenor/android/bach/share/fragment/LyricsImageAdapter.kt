/*
 * Fills one pager page with a grid of background images for a single tag. In the tag at index 0,
 * row 0 is an extra entry for choosing a local image, so adapter positions there run one ahead of
 * indexes into images. A tap clears the listener's selection, then reports the image and moves a
 * check mark. The checked view is kept in the companion object, which every adapter instance
 * shares, so showing a check on one page hides the previous one on any page. setImages replaces
 * the list and can report the default pick without a tap.
 */
package com.aldenor.android.bach.share.fragment

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.share.model.LyricsPosterImage
import com.facebook.drawee.view.SimpleDraweeView
import java.lang.ref.WeakReference

class LyricsImageAdapter(private val context: Context, val tagIndex: Int,
                         val tagId: String)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Events are dropped until setEventListener is called.
     */
    private var listener: ImageAdapterListener? = null
    private var images: List<LyricsPosterImage> = arrayListOf()
    /**
     * Pair of [tagIndex, adapter position]; null falls back to [0, 1].
     */
    private var selectedPosition: Array<Int>? = null

    companion object {
        /**
         * Weak, so this shared static field does not keep a recycled or detached view from being
         * collected.
         */
        private var selectedView: WeakReference<View>? = null
        fun clearSelectedView() {
            selectedView?.get()?.visibility = View.INVISIBLE
            selectedView = null
        }
    }

    fun setEventListener(eventListener: ImageAdapterListener) {
        this.listener = eventListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 is the local-image row; every other type uses the image layout.
        return if (viewType == 1) {
            val view = LayoutInflater.from(context).inflate(R.layout.share_item_choose_local_image, parent, false)
            LocalImageViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.share_item_image, parent, false)
            ImageViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the local-image entry, so 6 images give 7 rows.
        if (tagIndex == 0) {
            return images.size + 1
        }
        return images.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (tagIndex == 0) {
            if (position == 0) {
                1
            } else {
                0
            }
        } else {
            0
        }
    }

    /**
     * position is an adapter position, mapped to an image index; with an empty list, index 0
     * throws.
     */
    private fun notifySelected(position: Int) {
        listener?.let {
            it.onImageSelected(
                    position,
                    tagIndex,
                    images[toImagePosition(position)].id,
                    images[toImagePosition(position)].url.getImgUrl(context.resources.displayMetrics.widthPixels,
                                        context.resources.displayMetrics.heightPixels)

            )
        }
    }

    /**
     * The click listener is set again on each bind and captures the position of this bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LyricsImageAdapter.ImageViewHolder) {
            holder.image.setOnClickListener {
                listener?.onClearSelection()
                if (getItemViewType(position) == 1) {
                    listener?.onLocalImageChoose()
                } else {
                    notifySelected(position)
                    // Hides the check on the previously chosen view, on any page, before this one
                    // is shown.
                    selectedView?.get()?.visibility = View.INVISIBLE
                    selectedView = WeakReference(holder.checkHint)
                    holder.checkHint.visibility = View.VISIBLE
                }
            }
            holder.image.setImageURI(images[toImagePosition(position)].url.getImgUrl())
            // Restores the check when the selected row is bound again, and records it so a later
            // tap can hide it.
            val selectedPosition = selectedPosition ?: arrayOf(0, 1)
            if (tagIndex == selectedPosition[0] && position == selectedPosition[1]) {
                holder.checkHint.visibility = View.VISIBLE
                selectedView = WeakReference(holder.checkHint)
            } else {
                holder.checkHint.visibility = View.INVISIBLE
            }
        } else if (holder is LyricsImageAdapter.LocalImageViewHolder) {
            holder.image.setOnClickListener {
                listener?.onClearSelection()
                listener?.onLocalImageChoose()
            }
        }
    }

    // In the first tag the list starts with the local-image entry
    private fun toImagePosition(position: Int): Int {
        // In tag 0, adapter position 3 maps to image 2. In other tags, position % size equals
        // position for every row inside the list.
        return if (tagIndex == 0) {
            if (images.isEmpty()) {
                0
            } else {
                position - 1
            }
        } else {
            if (images.isEmpty()) {
                0
            } else {
                position % images.size
            }
        }
    }

    fun setImages(images: List<LyricsPosterImage>, selected: Array<Int>?) {
        selectedPosition = selected
        this.images = images
        notifyDataSetChanged()
        // Reports the default pick at position 1 once images arrive, so a background is chosen
        // without a tap. This needs a row at position 1.
        val selectedPosition = selectedPosition ?: arrayOf(0, 1)
        // Only the adapter whose tag matches the selection reports it.
        if (tagIndex == selectedPosition[0]) {
            // In tag 0 with one image, itemCount is 2, so image 0 is reported; with no images
            // itemCount is 1 and nothing is reported.
            if (selectedPosition[1] == 1 && itemCount > selectedPosition[1]) {
                notifySelected(selectedPosition[1])
            }
        }
    }

    /**
     * Holder for an image row; checkHint is the check mark shown when that row is selected.
     */
    class ImageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val image: SimpleDraweeView = itemView.findViewById(R.id.sdvImage)
        val checkHint: View = itemView.findViewById(R.id.viewCheckHint)
    }

    /**
     * Holder for the local-image entry, which has no check mark.
     */
    class LocalImageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val image: SimpleDraweeView = itemView.findViewById(R.id.sdvImage)
    }

    /**
     * Each tap calls onClearSelection first, then either onLocalImageChoose or onImageSelected.
     */
    interface ImageAdapterListener {
        fun onImageSelected(position: Int, tagIndex: Int, imageId: String, imageUrl: String)
        fun onLocalImageChoose()
        fun onClearSelection()
    }
}
