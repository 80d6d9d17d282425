package com.aldenor.android.bach.common.touch.interpolator

import android.view.animation.Interpolator

/**
 * An ease-out curve: fast at first, slowing to the end. [strength] is the power of the slowdown
 * (1 is linear); the callers pass 3 for the usual ease and larger values for a sharper one.
 */
class EaseInterpolator(private val strength: Int) : Interpolator {
    override fun getInterpolation(input: Float): Float =
        1f - Math.pow((1f - input).toDouble(), strength.coerceAtLeast(1).toDouble()).toFloat()
}
