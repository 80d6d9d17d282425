/*
 * Wraps a TrackInfo with download status, progress and file name, and is marked deprecated.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.common.BaseInfo

@Deprecated(message = "all fields moved to TrackInfo")
class DownloadTrackDetailInfo : BaseInfo {
    var trackInfo = TrackInfo()
    var downloadStatus: Int = 2
    var downloadProgress: Float = 0f
    var downloadFileName: String = ""

    /**
     * Replaces trackInfo with the Track's converted form and returns this, so calls can chain.
     */
    fun setTrackInfo(it: Track): DownloadTrackDetailInfo {
        trackInfo = it.toTrackInfo()
        return this
    }

    override fun getInfoId(): String {
        return super.getInfoId()
    }
}
