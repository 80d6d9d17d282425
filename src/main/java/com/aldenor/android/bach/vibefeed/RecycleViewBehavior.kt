/*
 * Adjusts how an AppBarLayout in a CoordinatorLayout reacts to nested scrolling from a list.
 * onNestedPreScroll records the direction of the last scroll step, and onNestedFling reads it to
 * flip a fling's sign when the fling points the other way. onNestedFling also hands upward flings
 * from a SwipeRefreshLayout to its inner RecyclerView, and onStartNestedScroll accepts any purely
 * vertical nested scroll.
 */
package com.aldenor.android.bach.vibefeed

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.ViewCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

class RecycleViewBehavior(context: Context?, attrs: AttributeSet?) : AppBarLayout.Behavior(context, attrs) {

    /**
     * Overwritten on every pre-scroll, and true only for a positive dy, so a zero dy counts as not
     * scrolling down; it stays false until the first pre-scroll arrives.
     */
    private var scrollingDown = false

    override fun onNestedFling(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        // An upward fling on a SwipeRefreshLayout is handed to the list it wraps
        val nested = if (target is SwipeRefreshLayout && velocityY < 0) {
            (0 until target.childCount).map { target.getChildAt(it) }.firstOrNull { it is RecyclerView } ?: target
        } else {
            target
        }
        // A fling against the last scroll direction is reversed
        val vy = if (velocityY > 0 && !scrollingDown || velocityY < 0 && scrollingDown) {
            velocityY * -1
        } else {
            velocityY
        }
        // On an upward fling over a RecyclerView, consumed is replaced by whether the first
        // attached child's adapter position is past 3: position 4 gives true and position 2 gives
        // false. Every other case passes consumed through unchanged.
        return super.onNestedFling(coordinatorLayout, child, nested, velocityX, vy, (if (nested is RecyclerView && velocityY < 0) {
            (nested.getChildAdapterPosition(nested.getChildAt(0)) > 3)
        } else consumed))
    }

    override fun onStartNestedScroll(parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        // Only the exact vertical flag is accepted here; horizontal or combined axes are left to
        // the base behavior.
        return (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL) || super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed)
        // Runs after the base behavior, so the direction recorded here is the one the next fling
        // will use.
        scrollingDown = dy > 0
    }

    companion object
}
