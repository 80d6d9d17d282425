/*
 * A RecyclerView decoration that reserves space below each child and draws a divider drawable
 * across that space. Nothing is drawn or reserved until setDivider supplies a drawable. An
 * optional DividerFilter decides, per position, whether a child's divider is drawn; getItemOffsets
 * ignores the filter, so rejected items still keep the empty bottom gap.
 */
package com.aldenor.android.bach.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class DividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private var filter: DividerFilter? = null
    private var divider: Drawable? = null
    private val bounds = Rect()

    constructor(context: Context, filter: DividerFilter) : this(context) {
        this.filter = filter
    }

    /**
     * Rejects null with IllegalArgumentException, so once a divider is set it stays non-null.
     */
    fun setDivider(divider: Drawable?) {
        if (null == divider) {
            throw IllegalArgumentException("Drawable cannot be null.")
        }
        this.divider = divider
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (null == parent.layoutManager || null == divider) {
            return
        }
        drawVertical(canvas, parent)
    }

    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        // The save and restore pair keeps the padding clip below from affecting later drawing on
        // the canvas.
        canvas.save()
        val left: Int
        val right: Int

        // With clipToPadding, dividers span only the area inside the padding and are clipped to
        // it; otherwise they run the full width.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(
                left, parent.paddingTop, right,
                parent.height - parent.paddingBottom
            )
        } else {
            left = 0
            right = parent.width
        }

        val childCount = parent.childCount
        val layoutManager = parent.layoutManager
        // For linear layout managers the filter receives the child's layout position. For layout
        // managers that are not linear, offset is 0, so the filter gets the child index.
        val offset = if (layoutManager is LinearLayoutManager)
            layoutManager.findFirstVisibleItemPosition()
        else
            0
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if (null != filter) {
                val position = if (layoutManager is LinearLayoutManager)
                    parent.getChildLayoutPosition(child)
                else
                    offset + i
                if (!filter!!.accept(position)) {
                    continue
                }
            }

            parent.getDecoratedBoundsWithMargins(child, bounds)
            // Adding translationY makes the divider follow animated children; for example, a
            // bounds.bottom of 200 and an intrinsic height of 2 draw from 198 to 200, inside the
            // gap that getItemOffsets reserved.
            val bottom = bounds.bottom + Math.round(child.translationY)
            val top = bottom - divider!!.intrinsicHeight
            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(canvas)
        }
        canvas.restore()
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (null == divider) {
            outRect.set(0, 0, 0, 0)
        } else {
            // Each item gets a bottom offset equal to the drawable's height, whatever the filter
            // returns.
            outRect.set(0, 0, 0, divider!!.intrinsicHeight)
        }
    }

    companion object {
        private val TAG = "DividerItem"
    }

    interface DividerFilter {

        /**
         * Receives the layout position, or the child index for layout managers that are not
         * linear; true means the divider is drawn.
         */
        fun accept(position: Int): Boolean
    }

}
