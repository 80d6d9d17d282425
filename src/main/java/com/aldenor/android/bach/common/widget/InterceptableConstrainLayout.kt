/*
 * ConstraintLayout whose touch interception and touch handling can be replaced by listeners, with
 * the default behavior used when none is set.
 */
package com.aldenor.android.bach.common.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.MotionEvent

open class InterceptableConstrainLayout : ConstraintLayout {

    var onInterceptTouchEventListener: OnInterceptTouchListener? = null

    var onTouchEventListener: OnTouchListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyles: Int) : super(context, attrs, defStyles)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When a listener is set, its answer alone decides interception for every event of the
        // gesture.
        return if (onInterceptTouchEventListener != null) {
            onInterceptTouchEventListener?.onIntercept(ev) ?: false
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    /**
     * Left empty so children cannot switch off this layout's interception, and the request is not
     * passed on to parents.
     */
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A set listener's result is returned as is; the default handling runs only when there is
        // no listener.
        return onTouchEventListener?.onTouch(event) ?: super.onTouchEvent(event)
    }

    interface OnInterceptTouchListener {
        fun onIntercept(event: MotionEvent): Boolean
    }

    interface OnTouchListener {
        fun onTouch(event: MotionEvent): Boolean
    }

}
