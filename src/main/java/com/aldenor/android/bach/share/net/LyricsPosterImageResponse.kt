/*
 * Extends BaseResponse with a mutable images list that starts out empty.
 */
package com.aldenor.android.bach.share.net

import com.aldenor.android.bach.share.model.LyricsPosterImage
import com.aldenor.android.common.net.BaseResponse

class LyricsPosterImageResponse : BaseResponse() {
    val images = arrayListOf<LyricsPosterImage>()
}
