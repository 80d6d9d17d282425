package com.aldenor.android.bach.playing.net

import com.aldenor.android.common.net.BaseResponse

class UsageResponse : BaseResponse() {
    /**
     * The download usage; its first entry is the current one.
     */
    var download: List<UsageState> = arrayListOf()
}
