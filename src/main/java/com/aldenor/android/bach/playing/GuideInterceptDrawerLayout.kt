/*
 * A DrawerLayout that, while guideIntercept is true, takes every touch event for itself and
 * consumes it, so neither its children nor the drawer drag react. When the flag is false, it acts
 * as a plain DrawerLayout.
 */
package com.aldenor.android.bach.playing

import android.content.Context
import android.support.v4.widget.DrawerLayout
import android.util.AttributeSet
import android.view.MotionEvent

class GuideInterceptDrawerLayout : DrawerLayout {

    var guideIntercept = false;

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyles: Int) : super(context, attrs, defStyles)

    /**
     * Returning true sends the rest of the gesture to onTouchEvent below, which swallows it. The
     * flag is read on every event.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (guideIntercept) true else super.onInterceptTouchEvent(ev)
    }


    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (guideIntercept) true else super.onTouchEvent(ev)
    }
}
