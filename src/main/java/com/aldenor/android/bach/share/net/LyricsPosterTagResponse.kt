/*
 * Extends BaseResponse with a mutable tags list that starts out empty.
 */
package com.aldenor.android.bach.share.net

import com.aldenor.android.bach.share.model.LyricsPosterTag
import com.aldenor.android.common.net.BaseResponse

class LyricsPosterTagResponse : BaseResponse() {
    val tags = arrayListOf<LyricsPosterTag>()
}
