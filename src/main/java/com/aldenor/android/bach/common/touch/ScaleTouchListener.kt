/*
 * Touch listener that shrinks a view to 95% over 200 ms while pressed and restores full size on
 * release or cancel. It animates innerView when one is given and otherwise the touched view.
 */
package com.aldenor.android.bach.common.touch

import android.view.MotionEvent
import android.view.View

class ScaleTouchListener(private val innerView: View?) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null || v == null) {
            return false
        }
        val animTarget = innerView ?: v
        when (event.action) {
            MotionEvent.ACTION_DOWN -> animTarget.animate()
                    .scaleX(0.95f)
                    .scaleY(0.95f)
                    .setDuration(200)
                    .start()
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> animTarget.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .start()
            else -> {}
        }
        // Returning false leaves the event unconsumed, so the view's own click and touch handling
        // still receive it.
        return false
    }
}
