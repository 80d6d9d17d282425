/*
 * Response body for user info: profile and stats, each starting as an empty object rather than
 * null.
 */
package com.aldenor.android.bach.user.net

import com.aldenor.android.bach.common.info.UserInfo
import com.aldenor.android.bach.common.info.UserStats
import com.aldenor.android.common.net.BaseResponse

class UserInfoResponse: BaseResponse() {
    var user = UserInfo()
    var userStats = UserStats()
}
