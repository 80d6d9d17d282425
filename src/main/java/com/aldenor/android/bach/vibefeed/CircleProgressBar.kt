/*
 * Keeps a percent and redraws a clockwise arc of a white ring, 4dp wide, for it.
 */
package com.aldenor.android.bach.vibefeed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The ring of the save dialog: an arc from the top, clockwise, for progress percent (0 to 100).
 */
class CircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var progress = 0
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * context.resources.displayMetrics.density
        color = Color.WHITE
    }
    private val bounds = RectF()

    fun setProgress(percent: Int) {
        // Values out of range are clamped: 150 draws a full circle and -5 draws none.
        progress = percent.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the oval's edge, so an inset of half its width keeps it inside
        // the view.
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        // -90 degrees is the top, and each percent is 3.6 degrees, so 25 sweeps 90 degrees to the
        // right.
        canvas.drawArc(bounds, -90f, progress * 3.6f, false, paint)
    }
}
