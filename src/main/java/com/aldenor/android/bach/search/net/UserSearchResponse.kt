/*
 * Carries a user search result on top of BaseResponse: a user list, a has-more flag and a cursor,
 * defaulting to empty, false and empty.
 */
package com.aldenor.android.bach.search.net

import com.aldenor.android.bach.common.info.UserInfo
import com.aldenor.android.common.net.BaseResponse

open class UserSearchResponse : BaseResponse() {

    var users: ArrayList<UserInfo> = ArrayList()

    var hasMore: Boolean = false

    var cursor: String = ""
}
