/*
 * Lets the user drag a ConstraintLayout with a finger by changing its translationX and
 * translationY. On ACTION_DOWN it records the raw touch point and the current translation. On
 * ACTION_MOVE it adds the finger's travel to that starting translation and applies each axis
 * separately, and only while the view's edges stay strictly inside the left, top, right and bottom
 * bounds. The bounds start as 0, 0 and the display size until setBounds replaces them. onMeasure
 * pulls the view up when its height would push its bottom past the lower bound.
 */
package com.aldenor.android.bach.share.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.MotionEvent
import com.bytedance.common.utility.f

class DraggableConstraintLayout : ConstraintLayout {
    private var left = 0

    private var top = 0

    private var right = 0

    private var bottom = 0

    private var downRawX = 0F

    private var downRawY = 0F

    private var downTranslationX = 0F

    private var downTranslationY = 0F

    /**
     * screenX and screenY are read once by the task posted in initLayout and stay zero until it
     * runs, so earlier checks treat the view as sitting at the screen origin.
     */
    private var screenX = 0

    private var screenY = 0


    constructor(context: Context) : super(context) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initLayout()
    }


    private fun initLayout() {
        // post defers the read until the view is attached, when getLocationOnScreen can report a
        // real position.
        post {
            val location = IntArray(2) { 0 }
            getLocationOnScreen(location)

            screenX = location[0]
            screenY = location[1]

        }




        right = resources.displayMetrics.widthPixels
        bottom = resources.displayMetrics.heightPixels

    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {

        return when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY

                downTranslationX = translationX
                downTranslationY = translationY


                // Returning true claims the gesture so that the following ACTION_MOVE events reach
                // this view.
                true
            }
            MotionEvent.ACTION_MOVE -> {

                val offsetX = event.rawX - downRawX
                val offsetY = event.rawY - downRawY
                // For example, a press at rawX 100 with translation 20, followed by the finger
                // moving to rawX 160, gives a translationX of 80.
                val translationX = downTranslationX + offsetX
                val translationY = downTranslationY + offsetY
                // Move only while the view stays inside the bounds
                if ((screenX + translationX > left) && (screenX + translationX + measuredWidth < right)) {
                    this.translationX = translationX
                }

                if ((screenY + translationY > top) && ((screenY + translationY + measuredHeight < bottom))) {
                    this.translationY = translationY
                }


                true
            }
            else -> {
                // All other actions, including ACTION_UP and a null event, fall through to
                // ConstraintLayout's default handling.
                super.onTouchEvent(event)
            }
        }
    }

    fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
        f.c("DraggableConstraintLayout", "left: $left, top: $top, right: $right, bottom: $bottom")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (translationY + measuredHeight + screenY > bottom) {
            translationY = (bottom.toFloat() - measuredHeight.toFloat() - screenY.toFloat())
        }
    }

    companion object {
    }
}
