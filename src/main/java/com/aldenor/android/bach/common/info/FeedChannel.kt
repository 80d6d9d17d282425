/*
 * Describes a feed channel with its name, icon and background URLs and texts; channelId serves as
 * its info id.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class FeedChannel : BaseInfo {

    var type: String = ""
    var channelId: String = ""
    var channelName: String = ""
    var iconUrl: UrlInfo = UrlInfo()
    var bgUrl: UrlInfo = UrlInfo()
    var subTitle: String = ""
    var desc: String = ""

    override fun getInfoId(): String {
        return channelId
    }
}
