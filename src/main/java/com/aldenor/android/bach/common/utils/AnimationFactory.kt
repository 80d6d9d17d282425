/*
 * Builds three animations for callers: an endless spin around a view's center, a scale-up from
 * nothing on both axes, and an endless level sweep of a RotateDrawable background. Only the scale
 * animator can start itself; the other two are returned unstarted.
 */
package com.aldenor.android.bach.common.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.RotateDrawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

object AnimationFactory {

        /**
         * Pivots at half the width and height of the view itself. One full turn takes duration ms
         * (default 500) and restarts at linear speed, so the view spins steadily.
         */
        fun createRotateAnimation(
            listener: Animation.AnimationListener? = null,
            duration: Long = 500
        ) = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            this.repeatCount = Animation.INFINITE
            this.repeatMode = Animation.RESTART
            this.duration = duration
            this.interpolator = LinearInterpolator()
            listener?.let {
                this.setAnimationListener(it)
            }
        }

        fun createScaleAnimator(
            view: View,
            start: Boolean = true
        ): AnimatorSet {
            val scalePropertyX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f)
            val scalePropertyY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f)
            val scaleAnimator = AnimatorSet()
            scaleAnimator.playTogether(scalePropertyX, scalePropertyY)
            scaleAnimator.interpolator = ScaleInterpolator()
            scaleAnimator.duration = 1000
            if (start) {
                scaleAnimator.start()
            }
            return scaleAnimator
        }

        fun createLevelAnimator(
            imageView: ImageView
        ): ObjectAnimator {
            // The cast throws if the background is not a RotateDrawable. Levels 0 to 10000 sweep
            // the drawable's whole rotation range once per second.
            val rotateDrawable = imageView.background as RotateDrawable
            val objectAnimation = ObjectAnimator.ofInt(rotateDrawable, "level", 0, 10000)
            objectAnimation.duration = 1000
            objectAnimation.repeatCount = ObjectAnimator.INFINITE
            objectAnimation.interpolator = LinearInterpolator()

            return objectAnimation
        }

}
