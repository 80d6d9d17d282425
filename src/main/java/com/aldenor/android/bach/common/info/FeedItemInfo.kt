/*
 * Holds one feed entry as a type string, a raw payload string and a reason.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class FeedItemInfo : BaseInfo {
    var type: String = ""
    var payload: String = ""
    var feedReason: String = ""

    override fun getInfoId(): String {
        return super.getInfoId()
    }
}
