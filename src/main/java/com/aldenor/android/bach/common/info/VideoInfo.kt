/*
 * Video metadata: an id in vid, a duration, a height and width, and a poster URL, all defaulting
 * to zero or empty.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

public class VideoInfo : BaseInfo {
    public var vid: String = ""
    public var duration: Long = 0
    public var height: Int = 0
    public var width: Int = 0
    public var posterUri: UrlInfo = UrlInfo()
    public override fun getInfoId(): String = super.getInfoId()
}
