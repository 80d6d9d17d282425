/*
 * Response body for one playlist page: the playlists plus the cursor to send for the next page.
 */
package com.aldenor.android.bach.user.net

import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.common.net.BaseResponse

class UserPlaylistResponse: BaseResponse() {
    var playlists = ArrayList<PlaylistInfo>()
    var cursor = ""
}
