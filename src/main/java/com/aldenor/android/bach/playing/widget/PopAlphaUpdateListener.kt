package com.aldenor.android.bach.playing.widget

import android.animation.ValueAnimator
import android.view.View

/** Fades a new pop comment in with its animator's value (0 to 1). */
class PopAlphaUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.alpha = animation.animatedValue as Float
    }
}
