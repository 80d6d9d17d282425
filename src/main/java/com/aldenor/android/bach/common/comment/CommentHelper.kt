/*
 * Builds and edits a flat, in-memory comment list in which each type-12 comment is followed by its
 * type-14 replies, and an empty list holds one type-13 placeholder. createReplyBean turns user
 * input and an optional target into a ReplyBean. buildCommentInfo turns that bean and a server id
 * into a CommentInfo stamped with the current account. insertComment and removeComments then
 * splice entries in or out and restore the placeholder when the list empties. createLogBean
 * derives a DiggLog describing a like toggle on one entry.
 */
package com.aldenor.android.bach.common.comment

import com.aldenor.android.bach.common.info.CommentInfo
import com.aldenor.android.bach.user.account.AccountManager

import java.util.LinkedList

// CommentInfo types used here: 12 = comment, 13 = empty-list placeholder, 14 = reply
object CommentHelper {

    private var defaultText = ""

    /**
     * Filled only by createLogBean; replyId stays empty when the target is a type-12 comment.
     */
    class DiggLog {
        var action = ""
        var trackId = ""
        var commentId = ""
        var replyId = ""
    }

    /**
     * An empty belongTo marks the bean as a new top-level comment, and buildCommentInfo relies on
     * this when it picks type 12 or 14.
     */
    class ReplyBean(val logSession: String) {
        var groupId: String = ""
        var groupType: String = ""
        var belongTo: String = ""
        var userId: String = ""
        var commentId: String = ""
        var replyUserId: String = ""
        var text: String = ""
        var replyTo: CommentInfo? = null
    }

    fun createReplyBean(logSession: String,
                        gId: String, gType: String, text: String, info: CommentInfo?): ReplyBean {
        val bean = ReplyBean(logSession)
        bean.groupId = gId
        bean.groupType = gType
        bean.text = text
        bean.replyTo = info

        info?.let {
            when (it.type) {
                12 -> {
                    bean.belongTo = it.id
                    bean.userId = it.user.id
                }
                14 -> {
                    bean.text = "@${it.user.nickname} " + bean.text
                    bean.belongTo = it.belongTo
                    bean.replyUserId = it.user.id
                    bean.userId = it.user.id
                    bean.commentId = it.id
                }
            }
        }
        return bean
    }

    /**
     * Adds nothing when the list already has entries, so repeated calls never stack placeholders.
     */
    fun ensurePlaceholder(commentList: LinkedList<CommentInfo>) {
        if (commentList.isEmpty()) {
            val holder = CommentInfo()
            holder.type = 13
            commentList.addLast(holder)
        }
    }

    /**
     * Returns true only when the entry was placed. Any type is appended to an empty list, and
     * false means no slot was found, for example when a reply's parent is not in the list.
     */
    fun insertComment(commentList: LinkedList<CommentInfo>, reply: CommentInfo, replyTo: CommentInfo?): Boolean {
        val treeSize = commentList.size
        if (treeSize == 0) {
            commentList.add(reply)
            return true
        } else {
            when (reply.type) {
                12 -> {
                    // Each branch that mutates the list returns at once. Continuing the iterator
                    // after an add or clear would throw ConcurrentModificationException. A new
                    // comment lands before the first existing comment or replaces the placeholder.
                    commentList.forEachIndexed { index, it ->
                        if (it.type == 13) {
                            commentList.clear()
                            commentList.add(reply)
                            ensurePlaceholder(commentList)
                            return true
                        }
                        if (it.type == 12) {
                            commentList.add(index, reply)
                            return true
                        }
                    }
                }
                14 -> {
                    replyTo?.let {
                        // A reply to a reply attaches under the same parent comment. The reply is
                        // inserted directly after that parent, so the newest reply appears first.
                        val comId = if (it.type == 12) it.id else it.belongTo
                        if (comId.isNotEmpty()) {
                            commentList.find {
                                it.id == comId
                            }?.let {
                                val idx = commentList.indexOf(it)
                                if (idx == commentList.size - 1) {
                                    commentList.addLast(reply)
                                } else {
                                    commentList.add(idx + 1, reply)
                                }
                                return true
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Removes the matching entry plus every entry whose belongTo equals the id, so deleting a
     * comment also drops its replies. An empty id is rejected because it would match comments
     * built here with an empty belongTo.
     */
    fun removeComments(commentList: LinkedList<CommentInfo>, id: String): Boolean {
        if (id.isNotEmpty()) {
            var updated = false
            val it = commentList.iterator()
            while (it.hasNext()) {
                val next = it.next()
                if (next.id == id || next.belongTo == id) {
                    it.remove()
                    updated = true
                }
            }
            if (commentList.isEmpty()) {
                ensurePlaceholder(commentList)
            }
            return updated
        }
        return false
    }

    /**
     * The type is chosen from belongTo: empty gives 12, anything else gives 14. A reply is also
     * appended to the target's replyComments, which mutates that object. Author fields come from
     * the logged-in account.
     */
    fun buildCommentInfo(replyId: String, replyBean: ReplyBean, replyTarget: CommentInfo?): CommentInfo {
        val rType = if (replyBean.belongTo.isEmpty()) 12 else 14
        val reply = CommentInfo()
        reply.id = replyId
        reply.content = replyBean.text
        reply.belongTo  = replyBean.belongTo
        reply.replyTo = replyTarget
        reply.timeCreated = System.currentTimeMillis()
        when (rType) {
            12 -> {
                reply.type = rType
            }
            14 -> {
                replyTarget?.let {
                    it.replyComments.add(reply)
                }
                reply.type = rType
            }
        }
        val account = AccountManager.getUserData()
        reply.user.nickname = account.nickname
        reply.user.urlAvatar = account.avatarUrl
        reply.user.id = account.id
        return reply
    }

    /**
     * The action is "3" when the item is already digged and "1" otherwise. Any type other than 12
     * is logged as a reply under its belongTo comment.
     */
    fun createLogBean(targetItem: CommentInfo, trackId: String): DiggLog {
        val log = DiggLog()
        log.trackId = trackId
        log.action = if (targetItem.userDigged) "3" else "1"
        if (targetItem.type == 12) {
            log.commentId = targetItem.id
        } else {
            log.replyId = targetItem.id
            log.commentId = targetItem.belongTo
        }
        return log
    }
}
