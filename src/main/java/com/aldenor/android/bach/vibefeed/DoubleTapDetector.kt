/*
 * Decides whether a tap completes a double tap. The gap between the second and third events must
 * lie between 40 ms and the platform double-tap timeout, and the first and third events must fall
 * within the scaled double-tap slop of each other.
 */
package com.aldenor.android.bach.vibefeed

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration

object DoubleTapDetector {
    val doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout().toLong()
    private const val doubleTapMinTime = 40

    fun isDoubleTap(first: MotionEvent?, second: MotionEvent?, third: MotionEvent?, ctx: Context): Boolean {
        if (first == null || second == null || third == null) {
            return false
        }
        val dt = third.eventTime - second.eventTime
        if (dt > doubleTapTimeout || dt < doubleTapMinTime) {
            return false
        }
        val deltaX = first.x.toInt() - third.x.toInt()
        val deltaY = first.y.toInt() - third.y.toInt()
        val configuration = ViewConfiguration.get(ctx)

        val doubleTapSlop = configuration.scaledDoubleTapSlop
        // Squared lengths are compared, so no square root is needed: with a slop of 100, deltas of
        // 60 and 70 give 8500 < 10000, which counts as a double tap.
        return (deltaX * deltaX + deltaY * deltaY < doubleTapSlop * doubleTapSlop)
    }
}
