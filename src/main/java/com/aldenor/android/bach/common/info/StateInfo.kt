/*
 * Holds one nullable collected flag whose default is null rather than false.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class StateInfo : BaseInfo {

    var isCollected: Boolean? = null

    override fun getInfoId(): String {
        return super.getInfoId()
    }
}
