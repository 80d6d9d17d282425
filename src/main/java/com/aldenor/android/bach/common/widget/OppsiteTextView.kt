/*
 * TextView that, in immersive mode, inverts the colors of its compound drawables on every draw and
 * leaves the text itself unfiltered.
 */
package com.aldenor.android.bach.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView
import com.aldenor.android.bach.app.config.AppConfig

class OppsiteTextView:TextView {

    private val invertMatrix:ColorMatrix= ColorMatrix(floatArrayOf(-1.0f,0.0f,0.0f,0.0f,255.0f,
            0.0f,-1.0f,0.0f,0.0f,255.0f,
            0.0f,0.0f,-1.0f,0.0f,255.0f,
            0.0f,0.0f,0.0f,1.0f,0.0f))

    /**
     * Returns the shared invertMatrix instance itself, so changing it changes every filter built
     * afterwards.
     */
    val matrix:ColorMatrix
    get()=invertMatrix

    fun setColorFilter(drawable: Drawable?) {
        if (AppConfig.isImmersiveEnabled() && drawable != null) {
            drawable.colorFilter = ColorMatrixColorFilter(matrix)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // Runs before super.onDraw so the drawables are already filtered when drawn. Empty slots
        // in compoundDrawables come as null and are skipped.
        compoundDrawables.forEach {
            setColorFilter(it)
        }
        super.onDraw(canvas)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)
}
