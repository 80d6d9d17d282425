/*
 * Rounds the corners of a frame layout by drawing its children into an offscreen layer and then
 * erasing the area outside a quarter circle at each corner. Radii come from XML attributes, where
 * a shared radius is the default for each per-corner value, and a radius of 0 leaves that corner
 * square. dispatchDraw keeps a fixed order: it saves the layer, draws the children, erases the
 * corners, then restores the layer so it is composited onto the screen.
 */
package com.aldenor.android.bach.share.fragment

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.aldenor.android.bach.R

class RoundAngleFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {

    /**
     * Radii are in pixels, since getDimension converts units.
     */
    private var topLeftRadius = 0f
    private var topRightRadius = 0f
    private var bottomLeftRadius = 0f
    private var bottomRightRadius = 0f

    private val clipPaint: Paint
    private val layerPaint: Paint

    init {
        // Without attributes all radii stay 0 and nothing is cut.
        if (attrs != null) {
            val values = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout)
            // For example, radius 8dp with topLeftRadius 16dp gives 16dp at the top left and 8dp
            // at the other three corners.
            val radius = values.getDimension(R.styleable.RoundAngleFrameLayout_radius, 0f)
            topLeftRadius = values.getDimension(R.styleable.RoundAngleFrameLayout_topLeftRadius, radius)
            topRightRadius = values.getDimension(R.styleable.RoundAngleFrameLayout_topRightRadius, radius)
            bottomLeftRadius = values.getDimension(R.styleable.RoundAngleFrameLayout_bottomLeftRadius, radius)
            bottomRightRadius = values.getDimension(R.styleable.RoundAngleFrameLayout_bottomRightRadius, radius)
            values.recycle()
        }

        // Corners are cut out of the saved layer with DST_OUT
        clipPaint  = Paint().apply {
            // DST_OUT keeps the destination scaled by one minus the source alpha, so only this
            // opaque alpha matters and the colour does not.
            color = Color.WHITE
            isAntiAlias = true
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }

        layerPaint = Paint().apply {
            // Without an xfermode the layer is blended normally when restore composites it.
            xfermode = null
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The layer confines DST_OUT to this view's pixels; without it the erase would also clear
        // what lies behind the view.
        canvas.saveLayer(RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat()),
                layerPaint, Canvas.ALL_SAVE_FLAG)
        super.dispatchDraw(canvas)
        // Corners are erased after the children are drawn, because children drawn later would
        // paint over them.
        drawTopLeftCorner(canvas)
        drawTopRightCorner(canvas)
        drawBottomLeftCorner(canvas)
        drawBottomRightCorner(canvas)
        canvas.restore()
    }

    private fun drawTopLeftCorner(canvas: Canvas) {
        if (topLeftRadius > 0) {
            // The path runs from (0, r) to the corner (0, 0) to (r, 0), then follows the arc of
            // the circle centred at (r, r) back towards (0, r). With r = 10, it encloses the
            // sliver between the corner and that arc.
            val path = Path()
            val x = topLeftRadius
            path.apply {
                moveTo(0f, x)
                lineTo(0f, 0f)
                lineTo(x, 0f)
                arcTo(RectF(0f, 0f, x*2, x*2), -90f, -90f)
                close()
            }
            canvas.drawPath(path, clipPaint)
        }
    }

    private fun drawTopRightCorner(canvas: Canvas){
        if (topRightRadius > 0) {
            // This uses the view's width, while the layer uses the canvas width.
            val width = width
            val path = Path()
            val x = topRightRadius
            path.apply {
                moveTo(width - x, 0f)
                lineTo(width.toFloat(), 0f)
                lineTo(width.toFloat(), x)
                // The arc starts at 0°, the point (width, r), and sweeps to (width - r, 0). With
                // width 100 and r 10, the oval spans x 80 to 100.
                arcTo(RectF(width - 2 *x, 0f, width.toFloat(), x * 2), 0f, -90f)
                close()
            }
            canvas.drawPath(path, clipPaint)
        }
    }

    private fun drawBottomLeftCorner(canvas: Canvas){
        if (bottomLeftRadius > 0) {
            val height = height
            val path = Path()
            val x = bottomLeftRadius
            path.apply {
                moveTo(0f, height - x)
                lineTo(0f, height.toFloat())
                lineTo(x, height.toFloat())
                // The arc sweeps from the bottom point (r, height) to the left point (0, height -
                // r).
                arcTo(RectF(0f, height - 2 * x, x * 2, height.toFloat()), 90f, 90f)
                close()
            }
            canvas.drawPath(path, clipPaint)
        }
    }

    private fun drawBottomRightCorner(canvas: Canvas) {
        if (bottomRightRadius > 0) {
            val height = height
            val width = width
            val path = Path()
            val x = bottomRightRadius
            path.apply {
                moveTo(width - x, height.toFloat())
                lineTo(width.toFloat(), height.toFloat())
                lineTo(width.toFloat(), height - x)
                // The arc sweeps from (width, height - r) to (width - r, height), the bottom edge
                // of the oval.
                arcTo(RectF(width - 2* x, height - 2 * x, width.toFloat(), height.toFloat()), 0f, 90f)
                close()
            }
            canvas.drawPath(path, clipPaint)
        }
    }
}
