/*
 * Draws a thin horizontal line under the visible RecyclerView rows, indented from the left by 20dp
 * converted to pixels and coloured from the colour set. onDraw walks the attached children, takes
 * each child's decorated bounds and paints a strip dividerHeight pixels tall along its bottom
 * edge.
 */
package com.aldenor.android.bach.mymusic.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import com.aldenor.android.bach.R
import com.aldenor.android.common.AppUtil

class DividerItemDecoration(context: Context): RecyclerView.ItemDecoration() {

    companion object {
        private const val TAG = "DividerItem"
    }

    private val paint: Paint = Paint()
    private val bounds: Rect = Rect()
    private var leftOffset = AppUtil.dpToPx(20f)

    private var dividerHeight = 1

    init {
        val paintColor = ContextCompat.getColor(context, R.color.color_set_c14)
        paint.isAntiAlias = true
        paint.color = paintColor
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        parent.let {
            if (it.layoutManager == null) {
                return
            }

            // When the list clips to its padding, the lines span only the padded area and the
            // canvas is clipped to match; otherwise they span the full width.
            val (left: Int, right: Int) = if (it.clipToPadding) {
                val left = it.paddingLeft
                val right = it.width - it.paddingRight
                canvas.clipRect(left, it.paddingTop,
                        right, it.height - it.paddingBottom)
                left to right
            } else {
                0 to it.width
            }

            canvas.save()

            // No divider is drawn below the last child
            val childCount = parent.childCount - 1

            // childCount is one less than the attached children, so the last visible row never
            // gets a line.
            for (i in 0 until childCount) {
                val child = it.getChildAt(i)
                val type = it.getChildAdapterPosition(child)
                it.getDecoratedBoundsWithMargins(child, bounds)

                if (type < 4) {
                    bounds.left = left + leftOffset
                } else {
                    bounds.left = left + leftOffset
                }

                // The row at adapter position 4 gets no line. Example: decorated bottom 300 and
                // translationY 4.6 give bottom 305 and top 304, so the line moves with a row while
                // it animates.
                if (type != 4) {
                    bounds.right = right
                    bounds.bottom += Math.round(child.translationY)
                    bounds.top = bounds.bottom - dividerHeight

                    canvas.drawRect(bounds, paint)
                }
            }
            canvas.restore()
        }
    }
}
