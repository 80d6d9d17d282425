/*
 * Pairs a string id with a UrlInfo and is typed as a BaseInfo.
 */
package com.aldenor.android.bach.share.model

import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.common.BaseInfo

data class LyricsPosterImage(
    val id: String,
    val url: UrlInfo
) : BaseInfo
