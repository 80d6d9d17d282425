/*
 * Pairs a string vid with a UrlInfo held in video_image, and is typed as a BaseInfo.
 */
package com.aldenor.android.bach.share.model

import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.common.BaseInfo

data class LyricsPosterVideoNet(
    val vid: String,
    val video_image: UrlInfo

) : BaseInfo
