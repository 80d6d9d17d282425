package com.aldenor.android.bach.playing.widget

import android.animation.ValueAnimator
import android.view.View

/** Fades a pop comment out with its animator's value (1 to 0); it is gone at the end. */
class FadeOutUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val alpha = animation.animatedValue as Float
        view.alpha = alpha
        if (alpha <= 0f) view.visibility = View.INVISIBLE
    }
}
