/*
 * The reply to trackPlayed, adding nothing to BaseResponse.
 */
package com.aldenor.android.bach.playing.net

import com.aldenor.android.common.net.BaseResponse

class TrackPlayedResponse : BaseResponse()
