/*
 * Comment-add log event whose fields all start as empty strings and are mutable, so a subclass
 * factory or caller fills them after construction. It is open so CommentAddPositionEvent can
 * extend it with a position field.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.comment

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

open class CommentAddEvent : BaseDataLogEvent() {
    override val event_name: String = "comment_add"
    /*
    *  评论的id
    */
    var comment_id: String = ""

    /*
     *  comment content
     */
    var comment: String = ""


    /*
    *  评论的类型
    *  @Enum range [comment,reply]
    */
    var comment_type: String = ""
    /*
    *  group的类型
    */
    var group_type: String = ""
    /*
    *  group的id
    */
    var group_id: String = ""
    /*
     *  被回复对象的类型
     *  @range [comment, reply]
     */
    var on_comment_type: String = ""
    /*
     *  被回复对象的id
     */
    var on_comment_id: String = ""
    /*
    *  评论所有者的用户id
    */
    var on_user_id: String = ""

    /*
    *  手机当前网络情况，见 NetWorkEnum
    */
    var net_type: String = ""
    /**
     * Copied by the factory from the caller's result string; no range of values is enforced here.
     */
    var comment_status: String = ""

    /*
     *  GroupEvent协议字段。当应用内跳转时，填充源歌单id
     */
    var from_group_id: String = ""
    /*
     *  GroupEvent协议字段。当应用内跳转时，填充源歌单类型
     */
    var from_group_type: String = ""

    companion object {
    }
}
