/*
 * Response body carrying the id of a newly created user, starting at zero.
 */
package com.aldenor.android.bach.user.net

import com.aldenor.android.common.net.BaseResponse

class UserCreateResponse: BaseResponse() {
    var createdUserId: Long = 0
}
