/*
 * Comment-delete log event whose factory fills the group and comment fields from the deleted
 * CommentInfo, choosing comment or reply from the item's type. The source-group fields are not set
 * by the factory and stay empty unless the caller assigns them afterwards.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.comment

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent
import com.aldenor.android.bach.common.datalog.paramenum.CommentType
import com.aldenor.android.bach.common.info.CommentInfo

class CommentDeleteEvent : BaseDataLogEvent() {
    override val event_name: String = "comment_del"

    /*
   *  删除的类型
   *  @range ["comment", "reply"]
   */
    var comment_type: String = ""
    /*
   *  当前删除评论的id，如果删除对象是回复，使用回复的id
   */
    var comment_id: String = ""
    /*
    *  当前删除的用户的id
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
        fun create(gId: String, gType: String, targetItem: CommentInfo): CommentDeleteEvent {
            return CommentDeleteEvent().apply {
                group_id = gId
                group_type = gType
                on_user_id = targetItem.user.id
                comment_id = targetItem.id
                // type 12: 顶层评论，其余为回复
                if (targetItem.type == 12) {
                    comment_type = CommentType.comment.name
                } else {
                    comment_type = CommentType.reply.name
                }
            }
        }
    }
}
