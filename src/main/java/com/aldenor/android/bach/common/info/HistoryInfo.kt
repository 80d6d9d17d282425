/*
 * Stores an id and a content string; getInfoId ignores id and defers to BaseInfo.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class HistoryInfo : BaseInfo {

    var id: String = ""

    var content: String = ""

    override fun getInfoId(): String {
        return super.getInfoId()
    }

}
