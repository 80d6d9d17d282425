/*
 * Builds a comment-add event that also records where the comment was added. Its factory derives
 * the comment type, network type and replied-to target from which ids are non-empty, and copies
 * the other values straight from its arguments.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.comment

import android.net.ConnectivityManager
import com.aldenor.android.bach.common.datalog.paramenum.CommentPositionEnum
import com.aldenor.android.bach.common.datalog.paramenum.CommentType
import com.aldenor.android.bach.common.datalog.paramenum.NetWorkEnum
import com.aldenor.android.common.AppUtil

class CommentAddPositionEvent : CommentAddEvent() {
    /*
    *  映射到 CommentPositionEnum 的枚举
    */
    var position: String = ""

    companion object {
        /**
         * Declared to return the base type, so a caller must cast the result to read position.
         */
        fun create(gId: String, gType: String,
                   createdComment: String,
                   rootCommentId: String,
                   replyToId: String,
                   replyToUser: String,
                   replyContent: String,
                   commentOwner: String,
                   result: String,
                   cpe: CommentPositionEnum?
        ): CommentAddEvent {

            return CommentAddPositionEvent().apply {
                group_id = gId
                group_type = gType
                // A non-empty root id or reply target id makes this a reply; only when both are
                // empty is it a comment.
                comment_type = if ((rootCommentId.isNotEmpty() || replyToId.isNotEmpty())) CommentType.reply.name else CommentType.comment.name
                net_type = if (AppUtil.getActiveNetworkType() == ConnectivityManager.TYPE_WIFI) NetWorkEnum.wifi.name else NetWorkEnum.others.name
                on_user_id = replyToUser
                comment_id = createdComment
                comment = replyContent
                // This local shares the property's name and shadows it, so the property is written
                // through this further down.
                var on_comment_id = replyToId
                // For example, replyToId "p2" gives on_comment_type reply and id "p2"; an empty
                // replyToId with rootCommentId "r1" gives comment and "r1"; both empty leave type
                // and id empty.
                if (replyToId.isNotEmpty()) {
                    on_comment_type = CommentType.reply.name
                } else {
                    if (rootCommentId.isNotEmpty()) {
                        on_comment_type = CommentType.comment.name
                    }
                    on_comment_id = rootCommentId
                }
                this.on_comment_id = on_comment_id
                // on_user_id 最终取评论所有者
                on_user_id = commentOwner

                comment_status = result
                // A null position enum is recorded as an empty string.
                position = cpe?.name ?: ""

            }
        }
    }
}
