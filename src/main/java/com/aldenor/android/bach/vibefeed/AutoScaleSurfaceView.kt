package com.aldenor.android.bach.vibefeed

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/**
 * The surface a vibe's video plays on, sized like AutoScaleAsyncImageView: the video's aspect
 * ratio at the parent's width, shrunk to fit mAvailableHeight (0: no limit).
 */
class AutoScaleSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextureView(context, attrs) {
    var mAvailableHeight = 0
    private var videoWidth = 0
    private var videoHeight = 0

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = scaledSize(MeasureSpec.getSize(widthMeasureSpec), videoWidth, videoHeight, mAvailableHeight)
        if (size == null) super.onMeasure(widthMeasureSpec, heightMeasureSpec) else setMeasuredDimension(size.first, size.second)
    }

    companion object {
        /** Width and height for a video of videoWidth x videoHeight at maxWidth; null while a size is unknown. */
        fun scaledSize(maxWidth: Int, videoWidth: Int, videoHeight: Int, availableHeight: Int): Pair<Int, Int>? {
            if (maxWidth <= 0 || videoWidth <= 0 || videoHeight <= 0) return null
            var width = maxWidth
            var height = maxWidth * videoHeight / videoWidth
            if (availableHeight in 1 until height) {
                height = availableHeight
                width = availableHeight * videoWidth / videoHeight
            }
            return Pair(width, height)
        }
    }
}
