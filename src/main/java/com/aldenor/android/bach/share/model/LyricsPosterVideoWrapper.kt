/*
 * Wraps a single value of type Any, so callers must check its runtime type before using it.
 */
package com.aldenor.android.bach.share.model

data class LyricsPosterVideoWrapper(
    val videoInfo: Any
) {

}
