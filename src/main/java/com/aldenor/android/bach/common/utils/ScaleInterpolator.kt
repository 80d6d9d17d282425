package com.aldenor.android.bach.common.utils

import android.animation.TimeInterpolator

/**
 * Scale-in curve for AnimationFactory.createScaleAnimator: grows past full size, then settles back
 * at 1 like a damped spring.
 */
class ScaleInterpolator(private val factor: Float = 0.4f) : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return (Math.pow(2.0, -10.0 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1).toFloat()
    }
}
