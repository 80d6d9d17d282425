/*
 * Animator listener whose onAnimationEnd does nothing; PlayerGuideView attaches it to
 * scrollUpAnim.
 */
package com.aldenor.android.bach.playing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ScrollUpEndListener internal constructor() : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
    }
}
