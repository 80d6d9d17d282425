package com.aldenor.android.bach.vibefeed

import android.content.Context
import android.util.AttributeSet
import com.aldenor.android.common.image.AsyncImageView

/**
 * The poster of a vibe: as wide as its parent, as tall as the video's aspect ratio asks, and never
 * taller than mAvailableHeight (0: no limit).
 */
class AutoScaleAsyncImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AsyncImageView(context, attrs) {
    var mAvailableHeight = 0
    private var videoWidth = 0
    private var videoHeight = 0

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = AutoScaleSurfaceView.scaledSize(MeasureSpec.getSize(widthMeasureSpec), videoWidth, videoHeight, mAvailableHeight)
        if (size == null) super.onMeasure(widthMeasureSpec, heightMeasureSpec) else setMeasuredDimension(size.first, size.second)
    }
}
