/*
 * Shows a horizontal strip of frame thumbnails with two draggable cursors that select part of a
 * 15-second window and report it in milliseconds. The first layout pass fixes the thumbnail width
 * at one fifteenth of the strip and the trim width used for time conversion. setFrameMetadatas
 * must run after that pass, or items get zero width and the end cursor a zero maximum. While a
 * cursor is dragged, its translation, mask and duration label update. On release,
 * notifySelectChange turns both cursor positions plus the strip's scroll offset into start and end
 * times for the listener.
 */
package com.aldenor.android.bach.share.lyricsvideo.trim

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.bytedance.common.utility.f
import java.util.Locale

class TrimVideoView : ConstraintLayout, View.OnLayoutChangeListener,
    View.OnTouchListener {
    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        initViews()
    }

    interface OnSelectChangeListener {
        fun onSelectChanged(startAtMs: Long, endAtMs: Long, fromUser: Boolean)
    }

    /**
     * Gets fromUser false when thumbnails are set and true when a cursor is released.
     */
    var onSelectChangeListener: OnSelectChangeListener? = null
    private lateinit var rvFrames: RecyclerView
    private lateinit var viewCursorStart: View
    private lateinit var viewCursorEnd: View
    private lateinit var viewMaskStart: View
    private lateinit var viewMaskEnd: View
    private lateinit var tvTrimDuration: TextView
    /**
     * Raw X and cursor translation are captured on ACTION_DOWN, so each move is measured from the
     * press point instead of accumulating per-event deltas.
     */
    private var touchStartRawX = 0f
    private var cursorStartTranslationX = 0f
    private var touchEndRawX = 0f
    private var cursorEndTranslationX = 0f
    /**
     * Bounds for cursor translations: the minimum is fixed at 0 and the maximum is set from the
     * frame count.
     */
    private var minCursorX = 0f
    private var maxCursorX = 0f
    // 可选择的区间范围
    private var trimWidth = 0f
    /**
     * One fifteenth of the strip width; it also sets the minimum selection, which is five of these
     * widths.
     */
    private var frameItemWidth = 0

    class FrameAdapter(
        private val context: Context,
        private val mFrameMetadatas: List<FrameMetadata>,
        private val itemViewWidth: Int
    ) :
        RecyclerView.Adapter<ThumbnailViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
            return LayoutInflater
                .from(context)
                .inflate(R.layout.share_view_frame_thumbnail, parent, false)
                .apply {
                    // Every item is forced to frameItemWidth, so fifteen thumbnails exactly fill
                    // the strip.
                    layoutParams.width = itemViewWidth
                }
                .let { ThumbnailViewHolder(it) }
        }

        override fun getItemCount(): Int {
            return mFrameMetadatas.size
        }

        override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
            holder.thumbnailView.setImageBitmap(mFrameMetadatas[position].thumbnail)
        }
    }

    class ThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The inflated layout root must itself be an ImageView, or this cast throws.
         */
        val thumbnailView: ImageView = itemView as ImageView
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.share_view_video_trim, this, true)
        rvFrames = findViewById(R.id.share_rvVideoFrames)
        rvFrames.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        viewCursorStart = findViewById(R.id.share_frameCursorStart)
        viewCursorEnd = findViewById(R.id.share_frameCursorEnd)
        viewMaskStart = findViewById(R.id.share_viewMaskStart)
        viewMaskEnd = findViewById(R.id.share_viewMaskEnd)
        tvTrimDuration = findViewById(R.id.share_tvTrimDuration)
        addOnLayoutChangeListener(this)
        viewCursorStart.setOnTouchListener(this)
        viewCursorEnd.setOnTouchListener(this)
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removes itself so sizes are computed only once; later layout changes keep the first
        // values.
        removeOnLayoutChangeListener(this)
        // Example: a 900px strip gives 60px items.
        frameItemWidth = rvFrames.measuredWidth / 15
        minCursorX = 0F
        // This width stands for the full 15 seconds in both the duration label and the millisecond
        // conversion.
        trimWidth = measuredWidth.toFloat() - viewCursorEnd.measuredWidth
        // The start mask is shifted right and the end mask left by half the start cursor's width.
        viewMaskStart.translationX = viewCursorStart.measuredWidth / 2f
        viewMaskEnd.translationX = -viewCursorStart.measuredWidth / 2f
        updateCursorPositions()
    }

    // 设置缩略图
    fun setFrameMetadatas(frameMetadatas: List<FrameMetadata>) {
        rvFrames.adapter =
            FrameAdapter(context, mFrameMetadatas = frameMetadatas, itemViewWidth = frameItemWidth)
        // Example with 60px items: 10 frames give 600, and 20 frames are capped at 15 to give 900.
        maxCursorX = minOf(frameMetadatas.size, 15) * frameItemWidth.toFloat()
        updateCursorPositions()
        updateDurationText()
        notifySelectChange(false)
    }

    private fun updateCursorPositions() {
        // Places the cursors at the range bounds, discarding any earlier drag.
        viewCursorStart.translationX = minCursorX
        viewCursorEnd.translationX = maxCursorX
        updateMaskStart()
        updateMaskEnd()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return if (event != null && v != null) {
            // Touches on views other than the two cursors return false and are not consumed.
            when (v.id) {
                R.id.share_frameCursorStart -> {
                    onCursorStartTouch(event)
                }
                R.id.share_frameCursorEnd -> {
                    onCursorEndTouch(event)
                }
                else -> false
            }
        } else false
    }

    private fun updateDurationText() {
        val selectEndX = viewCursorEnd.translationX
        val selectStartX = viewCursorStart.translationX
        // Example: cursors at 0 and 600 with trimWidth 900 give 10. Values above 14.5 show as 15
        // and values below 5.5 show as 5.
        var durationS = 15 * (selectEndX - selectStartX) / trimWidth
        if (durationS > 14.5) {
            durationS = 15f
        }
        if (durationS < 5.5) {
            durationS = 5f
        }
        val format = resources.getString(R.string.trim_video_duration)
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        tvTrimDuration.text = String.format(Locale.US, format, durationS)
    }

    private fun onCursorStartTouch(event: MotionEvent): Boolean {
        f.c(TAG, "onCursorStartTouch invoked")
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartRawX = event.rawX
                cursorStartTranslationX = viewCursorStart.translationX
            }
            MotionEvent.ACTION_MOVE -> {
                // New position = translation at press + finger travel since press.
                val newCursorX = cursorStartTranslationX + (event.rawX - touchStartRawX)
                // A move that breaks a rule is dropped, so the cursor stays at its last valid spot
                // instead of snapping to the bound.
                if (isValidRange(newCursorX, viewCursorEnd.translationX)) {
                    viewCursorStart.translationX = newCursorX
                    updateMaskStart()
                    updateDurationText()
                }
            }
            MotionEvent.ACTION_UP -> {
                // The listener hears about a drag only when the finger lifts.
                notifySelectChange(true)
            }
        }
        // Returning true keeps MOVE and UP events coming to this cursor.
        return true
    }

    private fun onCursorEndTouch(event: MotionEvent): Boolean {
        f.c(TAG, "onCursorEndTouch invoked")
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchEndRawX = event.rawX
                cursorEndTranslationX = viewCursorEnd.translationX
            }
            MotionEvent.ACTION_MOVE -> {
                val newCursorX = cursorEndTranslationX + (event.rawX - touchEndRawX)
                // The proposed end is checked against the current start, using the same rules as
                // the start cursor.
                if (isValidRange(viewCursorStart.translationX, newCursorX)) {
                    viewCursorEnd.translationX = newCursorX
                    updateMaskEnd()
                    updateDurationText()
                }
            }
            MotionEvent.ACTION_UP -> {
                notifySelectChange(true)
            }
        }
        return true
    }

    /**
     * Requires start < end, both inside [minCursorX, maxCursorX], and a gap of at least five item
     * widths. Example: with 60px items the gap must be at least 300px, about 5 of the 15 seconds.
     */
    private fun isValidRange(cursorStartX: Float, cursorEndX: Float): Boolean {
        if (cursorStartX >= cursorEndX) {
            return false
        }
        if (cursorStartX < minCursorX) {
            return false
        }
        if (cursorEndX > maxCursorX) {
            return false
        }
        if (cursorEndX - cursorStartX < frameItemWidth * 5) {
            return false
        }
        return true
    }

    private fun updateMaskStart() {
        // The start cursor's pixel offset is used directly as the horizontal scale, so the mask
        // stretches with the cursor's distance from the left.
        viewMaskStart.scaleX = viewCursorStart.translationX
    }

    private fun updateMaskEnd() {
        // The scale equals the pixels between the end cursor's right edge and the view's right
        // edge.
        viewMaskEnd.scaleX = measuredWidth - viewCursorEnd.translationX - viewCursorEnd.measuredWidth
    }

    private fun notifySelectChange(fromUser: Boolean) {
        onSelectChangeListener?.run {
            // Adding the scroll offset makes the times relative to the start of the whole
            // thumbnail list, not just its visible part.
            val scrollX = getScollXDistance()
            f.c(TAG, "scrollX: $scrollX")
            // Example: trimWidth 900, start at 300 and no scroll give 15000 * 300 / 900 = 5000 ms;
            // a 60px scroll gives 5066 ms.
            val startAtMs = (15 * 1000 * (viewCursorStart.translationX
                    - minCursorX + scrollX) / trimWidth).toLong()
            val endAtMs = (15 * 1000 * (viewCursorEnd.translationX
                    - minCursorX + scrollX) / trimWidth).toLong()
            onSelectChanged(startAtMs, endAtMs, fromUser)
        }
    }

    private fun getScollXDistance(): Int {
        val linearLayoutManager = rvFrames.layoutManager as LinearLayoutManager
        val position = linearLayoutManager.findFirstVisibleItemPosition()
        val firstVisibleChildView = linearLayoutManager.findViewByPosition(position)
        val itemWidth = firstVisibleChildView?.width ?: 0
        // Offset = first visible position × its width − its left edge, for example 2 × 60 − (−20)
        // = 140. It is 0 when no child view is found, such as when the list is empty.
        return if (firstVisibleChildView != null) position * itemWidth - firstVisibleChildView.left else 0
    }

    companion object {
        private const val TAG = "TrimVideoView"
    }
}
