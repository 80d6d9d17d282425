/*
 * Holds two plain string paths, one for a cover and one for a video.
 */
package com.aldenor.android.bach.share.model

data class LyricsPosterVideoLocal(
    val coverPath: String,
    val videoPath: String
) {

}
