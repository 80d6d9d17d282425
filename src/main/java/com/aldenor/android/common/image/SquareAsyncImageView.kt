/*
 * An AsyncImageView that measures itself as a square. The side comes from the width spec in
 * fit-width mode or from the height spec in fit-height mode, and any other mode leaves the specs
 * unchanged. The mode is set from the fit XML attribute or with setFit.
 */
package com.aldenor.android.common.image

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.aldenor.android.bach.R

class SquareAsyncImageView: AsyncImageView {

    /**
     * Views built in code start in fit-width mode. Inflated views take the fit attribute, which
     * reads 0 when absent, and 0 leaves the specs as the parent gave them.
     */
    private var fitMode = FIT_WIDTH // 1:use fit width, 2:use fit height, default use original proportion

    constructor(context: Context) : super(context) {
        initView(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context, attrs, defStyle)
    }

    /**
     * Runs after the parent constructor has already done its own setup.
     */
    private fun initView(context: Context, attrs: AttributeSet?, defStyle: Int) {
        if (attrs != null) {
            // Falls back to android.R.style.Theme as the default style resource.
            val a = context.obtainStyledAttributes(attrs, R.styleable.SquareAsyncImageView, defStyle, android.R.style.Theme)
            fitMode = a.getInt(R.styleable.SquareAsyncImageView_fit, 0)
            a.recycle()
        }
    }

    fun setFit(orientation: Int) {
        fitMode = orientation
        invalidate()
    }

    override fun onMeasure(w: Int, h: Int) {
        var widthMeasureSpec = w
        var heightMeasureSpec = h
        val widthSize = View.MeasureSpec.getSize(w)
        val heightSize = View.MeasureSpec.getSize(h)

        // Example: fit-width with a width spec of 480 gives exactly 480 by 480, whatever the
        // height spec says.
        when (fitMode) {
            SquareAsyncImageView.FIT_WIDTH -> {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY)
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY)
            }
            SquareAsyncImageView.FIT_HEIGHT -> {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY)
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY)
            }
        }

        // The parent measures with the rewritten exact specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        private const val FIT_WIDTH = 1
        private const val FIT_HEIGHT = 2
    }
}
