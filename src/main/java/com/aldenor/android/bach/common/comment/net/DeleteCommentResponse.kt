/*
 * Response holding deletedComment as a string, empty until set.
 */
package com.aldenor.android.bach.common.comment.net

import com.aldenor.android.common.net.BaseResponse

class DeleteCommentResponse : BaseResponse() {
    var deletedComment = ""
}
