package com.aldenor.android.bach.playing.net

import com.aldenor.android.common.BaseInfo

/**
 * Whether downloads are left today, and how many.
 */
class UsageState : BaseInfo {
    var hasQuota: Boolean = false
    var quota: Int = 0
}
