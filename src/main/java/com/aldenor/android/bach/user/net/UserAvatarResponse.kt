/*
 * Response body for an avatar update: the user id and its new avatar URL info.
 */
package com.aldenor.android.bach.user.net

import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.common.net.BaseResponse

class UserAvatarResponse: BaseResponse() {
    var updatedUserId: Long = 0L
    var urlAvatar = UrlInfo()
}
