/*
 * ImageView whose constructor picks a color filter from the originalImage attribute: true tints
 * the image white, while false or absent inverts its colors. Both filters apply only if immersive
 * mode is on at the time of the call, so a later mode change needs another call or clearFilter.
 */
package com.aldenor.android.bach.common.widget

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.config.AppConfig

/**
 * Image View for show image effect by app mode
 *   - Normal mode:
 *      - As normal
 *   - Immersive mode:
 *      - Image will be inverted, or tinted white for original images
 */
class OppositeImageView : AppCompatImageView {

    constructor(context: Context) : this(context, null as AttributeSet?)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int)
        : super(context, attributeSet, defStyleAttr) {

        val a = context.obtainStyledAttributes(attributeSet, R.styleable.OppositeImageView)
        val originalImage = a.getBoolean(R.styleable.OppositeImageView_originalImage, false)
        a.recycle()

        if (originalImage) {
            applyWhiteFilter()
        } else {
            applyInvertFilter()
        }

    }

    fun applyInvertFilter() {
        if (AppConfig.isImmersiveEnabled()) {
            // Each color channel becomes 255 minus itself and alpha is kept; for example red 255,
            // green 0, blue 100 turns into 0, 255, 155.
            val invertArray = floatArrayOf(
                -1.0f,0.0f,0.0f,0.0f,255.0f,
                0.0f,-1.0f,0.0f,0.0f,255.0f,
                0.0f,0.0f,-1.0f,0.0f,255.0f,
                0.0f,0.0f,0.0f,1.0f,0.0f)
            val matrix = ColorMatrix(invertArray)
            super.setColorFilter(ColorMatrixColorFilter(matrix))
        }
    }

    /**
     * 使用该函数取消filter
     *
     */
    fun clearFilter() {
        colorFilter = null
    }

    fun applyWhiteFilter() {
        if (AppConfig.isImmersiveEnabled()) {
            // The int overload paints opaque white over every visible pixel with SRC_ATOP, keeping
            // only the image's alpha shape.
            super.setColorFilter(0xffffffff.toInt())
        }
    }

}
