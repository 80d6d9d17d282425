/*
 * Eases animation progress along an elastic curve that starts at 0, swings past 1 and settles near
 * 1 as 2^(-20·input) damps the sine.
 */
package com.aldenor.android.bach.vibefeed

import android.animation.TimeInterpolator

internal class ElasticOutInterpolator : TimeInterpolator {
    private var period = 0.4f

    override fun getInterpolation(input: Float): Float {
        return (Math.pow(2.0, (-20 * input).toDouble()) * Math.sin((input - period / 10) * (5 * Math.PI) / period) + 1).toFloat()
    }
}
