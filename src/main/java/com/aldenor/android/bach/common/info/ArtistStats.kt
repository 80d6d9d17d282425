/*
 * Holds an artist's share and collect counts, and uses BaseInfo's default id.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class ArtistStats : BaseInfo {

    var countShared: Int = 0
    var countCollected: Int = 0

    override fun getInfoId(): String {
        return super.getInfoId()
    }

}
