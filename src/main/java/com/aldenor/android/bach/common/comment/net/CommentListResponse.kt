/*
 * Holds a comment list response with cursor, count, hasMore and comments, all starting empty or
 * false.
 */
package com.aldenor.android.bach.common.comment.net

import com.aldenor.android.bach.common.info.CommentInfo
import com.aldenor.android.common.net.BaseResponse
import java.util.LinkedList

class CommentListResponse : BaseResponse() {
    var cursor = ""
    var count = ""
    var hasMore = false

    var comments = LinkedList<CommentInfo>()
}
