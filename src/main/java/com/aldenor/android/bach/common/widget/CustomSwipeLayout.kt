/*
 * Swipe layout that works out its open state from where the surface view sits relative to the
 * padding. A drag in progress at the rest position counts as not closed, and a missing surface
 * view counts as closed.
 */
package com.aldenor.android.bach.common.widget

import android.content.Context
import android.util.AttributeSet
import com.daimajia.swipe.SwipeLayout

class CustomSwipeLayout : SwipeLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyles: Int = 0) : super(context, attrs, defStyles) {
    }

    override fun getOpenStatus(): SwipeLayout.Status {
        getSurfaceView()?.let {
            val left = it.getLeft()
            val top = it.getTop()
            return when {
                // Example with paddingLeft 0 and dragDistance 200: left -200 or 200 gives Open,
                // left -100 gives Middle, and left 0 while dragging also gives Middle.
                left == paddingLeft && top == paddingTop && !getIsBeingDragged() -> SwipeLayout.Status.Close
                left == (paddingLeft - dragDistance)
                        || left == (paddingLeft + dragDistance)
                        || top == (paddingTop - dragDistance)
                        || top == paddingTop + dragDistance ->
                    SwipeLayout.Status.Open
                else -> SwipeLayout.Status.Middle
            }
        } ?: return SwipeLayout.Status.Close
    }

    private fun getIsBeingDragged(): Boolean {
        return try {
            // Reads the drag flag of the direct superclass by reflection; any failure yields
            // false.
            val f = javaClass.superclass.getDeclaredField("mIsBeingDragged")
            f.isAccessible = true
            f.getBoolean(this)
        } catch (e: Exception) {
            false
        }

    }

}
