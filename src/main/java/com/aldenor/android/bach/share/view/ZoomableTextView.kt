/*
 * Steps a TextView's text size up or down by a fixed pixel amount within a minimum and maximum
 * size, all in pixels. The defaults are 10 to 50 with a step of 2, and setZoomRange replaces them.
 * zoomIn also refuses to grow the text once the measured height is within 150 px of maxHeight.
 * onMeasure shrinks the text by 10 px whenever the measured height reaches maxHeight.
 */
package com.aldenor.android.bach.share.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.bytedance.common.utility.f

class ZoomableTextView : TextView {

    private var step = 2

    private var maxSize = 50

    private var minSize = 10


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
    }

    fun setZoomRange(minSize: Int, maxSize: Int, step: Int) {
        this.maxSize = maxSize
        this.minSize = minSize
        this.step = step
    }

    public fun zoomIn() {
        val nowSize = textSize
        val newSize = nowSize + step
        f.c("ZoomableTextView", "measuredHeight: $measuredHeight, maxHeight: $maxHeight")

        if (isValidSize(newSize) && measuredHeight < maxHeight - 150) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize)
        }


    }

    public fun zoomOut() {
        val nowSize = textSize
        val newSize = nowSize - step
        if (isValidSize(newSize)) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize)
        }
    }

    /**
     * With the defaults, a size of 48 passes and 52 fails; the newSize > 0 test only matters when
     * minSize is zero or negative.
     */
    private fun isValidSize(newSize: Float): Boolean {
        return newSize > 0 && newSize >= minSize.toFloat() && newSize <= maxSize.toFloat()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)


        if (measuredHeight >= maxHeight) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 10)
        }

    }

    companion object {

    }
}
