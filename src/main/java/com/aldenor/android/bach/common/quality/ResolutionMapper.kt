/*
 * Maps each QUALITY level to a video engine Resolution. The when expression is exhaustive, so any
 * new QUALITY value needs a branch here.
 */
package com.aldenor.android.bach.common.quality

import com.aldenor.android.bach.common.info.QUALITY
import com.ss.ttvideoengine.Resolution

fun QUALITY.toResolution(): Resolution = when (this) {
    QUALITY.medium -> Resolution.Standard
    QUALITY.higher -> Resolution.High
    QUALITY.highest -> Resolution.SuperHigh
    QUALITY.original -> Resolution.ExtremelyHigh
}
