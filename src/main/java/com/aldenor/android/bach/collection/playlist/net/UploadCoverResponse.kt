/*
 * Reply to uploadPlaylistCover; urlCover defaults to a new UrlInfo, and updatedPlaylist to an
 * empty string.
 */
package com.aldenor.android.bach.collection.playlist.net

import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.common.net.BaseResponse

class UploadCoverResponse : BaseResponse() {
    var updatedPlaylist: String = ""
    var urlCover: UrlInfo = UrlInfo()
}
