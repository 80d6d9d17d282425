/*
 * The reply to getTrackLyric; lyric stays empty until the reply fills it.
 */
package com.aldenor.android.bach.playing.net

import com.aldenor.android.common.net.BaseResponse

class TrackLyricResponse : BaseResponse() {
    var lyric: String = ""
}
