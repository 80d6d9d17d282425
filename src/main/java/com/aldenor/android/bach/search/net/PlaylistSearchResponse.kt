/*
 * Response body for one page of playlist search: the playlists, a hasMore flag and a cursor
 * string.
 */
package com.aldenor.android.bach.search.net

import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.common.net.BaseResponse

open class PlaylistSearchResponse : BaseResponse() {
    var cursor = ""
    var hasMore = false
    var playlists =  ArrayList<PlaylistInfo>()
}
