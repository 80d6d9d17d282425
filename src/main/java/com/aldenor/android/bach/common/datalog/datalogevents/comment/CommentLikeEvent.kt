/*
 * Comment-like log event built by a factory that receives both a comment id and a reply id and
 * keeps only one, chosen by the target item's type. The liked user's id always comes from the
 * target item, while the source-group fields are left empty for the caller to set.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.comment

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent
import com.aldenor.android.bach.common.datalog.paramenum.CommentType
import com.aldenor.android.bach.common.info.CommentInfo

class CommentLikeEvent : BaseDataLogEvent() {
    override val event_name: String = "comment_like"
    /*
     *  当前like的类型
     *  @range ["comment", "reply"]
     */
    var on_comment_type: String = ""
    /*
     *  当前评论的id，如果like对象是回复，使用回复的id
     */
    var on_comment_id: String = ""
    /*
     *  被like评论的用户id
     */
    var on_user_id: String = ""

    /*
     *  group的类型
     */
    var group_type: String = ""
    /*
     *  group的id
     */
    var group_id: String = ""

    /*
     *  GroupEvent协议字段。当应用内跳转时，填充源歌单id
     */
    var from_group_id: String = ""
    /*
     *  GroupEvent协议字段。当应用内跳转时，填充源歌单类型
     */
    var from_group_type: String = ""

    companion object {
        fun create(gId: String, gType: String, commentId: String, replyId: String, targetItem: CommentInfo): CommentLikeEvent {
            return CommentLikeEvent().apply {
                group_id = gId
                group_type = gType
                on_user_id = targetItem.user.id
                // type 12: 顶层评论，其余为回复
                if (targetItem.type == 12) {
                    on_comment_id = commentId
                    on_comment_type = CommentType.comment.name
                } else {
                    on_comment_id = replyId
                    on_comment_type = CommentType.reply.name
                }
            }
        }
    }
}
