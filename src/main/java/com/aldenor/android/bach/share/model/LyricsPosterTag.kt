/*
 * Pairs a string id with a string name and is typed as a BaseInfo.
 */
package com.aldenor.android.bach.share.model

import com.aldenor.android.common.BaseInfo

data class LyricsPosterTag(
    val id: String,
    val name: String
) : BaseInfo
