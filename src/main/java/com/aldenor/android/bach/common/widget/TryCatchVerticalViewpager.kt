/*
 * Vertical pager whose touch handling absorbs any Exception thrown by the parent class and reports
 * false instead.
 */
package com.aldenor.android.bach.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import fr.castorflex.android.verticalviewpager.VerticalViewPager

class TryCatchVerticalViewpager : VerticalViewPager {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // A caught exception counts as not intercepting, so the event continues to the child
        // views.
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (ignore: Exception) {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (ignore: Exception) {
            false
        }
    }

}
