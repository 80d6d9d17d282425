/*
 * Short user record with an id, two names and an avatar URL, whose getInfoId returns the id.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

public class UserBrief : BaseInfo {
    public var id: String = ""
    public var nickname: String = ""
    public var uniqueName: String = ""
    public var urlAvatar: UrlInfo = UrlInfo()

    public override fun getInfoId(): String = id
}
