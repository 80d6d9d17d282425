/*
 * Extends BaseResponse with a mutable list of LyricsPosterVideoNet videos that starts out empty.
 */
package com.aldenor.android.bach.share.net

import com.aldenor.android.bach.share.model.LyricsPosterVideoNet
import com.aldenor.android.common.net.BaseResponse

class LyricsPosterVideoResponse : BaseResponse() {
    val videos = arrayListOf<LyricsPosterVideoNet>()
}
