/*
 * Response body carrying the id of the updated user, starting at zero.
 */
package com.aldenor.android.bach.user.net

import com.aldenor.android.common.net.BaseResponse

class UserUpdateResponse: BaseResponse() {
    var updatedUserId: Long = 0
}
