/*
 * RecyclerView that stays out of nested scrolling by default. Each nested-scroll hook that takes a
 * type argument returns false or does nothing until setNestedEnable(true) is called, after which
 * all of them defer to RecyclerView again.
 */
package com.aldenor.android.bach.common.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

class NoNestedRecyclerView : RecyclerView {

    /**
     * Starts false, so a new list does not share its scroll with an enclosing nested-scrolling
     * parent.
     */
    private var nestedEnabled = false

    fun setNestedEnable(enable: Boolean) {
        this.nestedEnabled = enable
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun startNestedScroll(nestedScrollAxes: Int, type: Int): Boolean {
        // Returning false means no parent is found, so no nested scroll begins and later dispatch
        // calls have no parent to reach.
        return if (nestedEnabled) {
            super.startNestedScroll(nestedScrollAxes, type)
        } else {
            false
        }
    }

    override fun stopNestedScroll(type: Int) {
        if (nestedEnabled) {
            super.stopNestedScroll(type)
        }
    }

    override fun hasNestedScrollingParent(type: Int): Boolean {
        return if (nestedEnabled) {
            super.hasNestedScrollingParent(type)
        } else {
            false
        }
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int): Boolean {
        return if (nestedEnabled) {
            super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type)
        } else {
            false
        }
    }

    /**
     * When disabled, consumed is left untouched, so the list keeps the whole scroll distance for
     * itself.
     */
    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?, type: Int): Boolean {
        return if (nestedEnabled) {
            super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
        } else {
            false
        }
    }

}
