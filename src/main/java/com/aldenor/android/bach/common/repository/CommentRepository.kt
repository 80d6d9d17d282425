/*
 * Wraps the comment network calls and turns each reply into either an Rx stream or a Request that
 * callers observe. Creating a comment returns an Observable delivered on the main thread. Listing,
 * deleting and liking go through enqueue with a callback that posts the outcome into a Request.
 * Only the comment list tracks its in-flight call, through the shared requestToken field, so a
 * newer list fetch replaces an older one. List replies are flattened by filterComments before they
 * are posted.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.comment.CommentApi
import com.aldenor.android.bach.common.comment.net.CommentListResponse
import com.aldenor.android.bach.common.comment.net.CreateCommentResponse
import com.aldenor.android.bach.common.comment.net.DeleteCommentResponse
import com.aldenor.android.bach.common.comment.net.LikeCommentResponse
import com.aldenor.android.bach.common.info.CommentInfo
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.net.ResultCallback
import com.bytedance.common.utility.f
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import java.util.LinkedList
import java.util.UUID

class CommentRepository : CommonDataManager() {

    /**
     * Sent to the list endpoint as a string on every fetch.
     */
    private val pageSize = "20"
    private val commentApi = RetrofitFactory.createService(CommentApi::class.java)
    private var comments: LinkedList<CommentInfo> = LinkedList()
    /**
     * Token of the most recent list request; it starts empty and each fetchComments call
     * overwrites it.
     */
    private var requestToken: RequestToken = RequestToken.FACTORY.empty

    fun createComment(groupId: String, groupType: String, commentInfo: CommentInfo): Observable<CreateCommentResponse> {
        val content = commentInfo.content
        val belongTo = commentInfo.belongTo
        val replyTo = commentInfo.replyTo?.id
        val replyUserId = commentInfo.replyTo?.user?.id
        // A fresh random value on every call, so two submissions with identical content still
        // carry different identifiers.
        val uuid = UUID.randomUUID().toString()
        // When the comment has no replyTo, both replyTo and replyUserId are passed as null.
        return commentApi.createComment(groupId, groupType, content, belongTo, replyTo, replyUserId, uuid)
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns at once; the Request later receives either the filtered page or null.
     */
    fun fetchComments(groupId: String, cursor: String, topLevelOnly: Boolean = false): Request<CommentListResponse> {
        // Cancels the previous list call before starting a new one, so only the latest cursor's
        // page should reach the caller.
        cancel(requestToken)

        val request = commentApi.getCommentList(groupId, cursor, pageSize)

        val result = Request<CommentListResponse>().apply {
            requestToken = enqueue(request, object : ResultCallback<CommentListResponse> {
                override fun onSuccess(id: RequestToken, data: CommentListResponse) {
                    // Drops a response whose token no longer matches, for example the answer to an
                    // older page that arrives after a newer fetch began.
                    if (id == requestToken) {
                        data.comments = filterComments(data.comments, topLevelOnly)
                        this@apply.postResultWithLogId(data)
                    }
                }

                override fun onFailure(id: RequestToken, error: ErrorCode) {
                    // On failure the caller gets null rather than the error code.
                    if (id == requestToken) {
                        // Omit error
                        this@apply.postResultWithLogId(null)
                    }
                }
            })
        }

        return result
    }

    /**
     * Unlike the list call, no token is kept, so several deletes can be in flight and each posts
     * its own result.
     */
    fun deleteComment(commentId: String, replyId: String): Request<String> {
        val result = Request<String>()
        enqueue(commentApi.deleteComment(commentId, replyId), DeleteCommentCallback(result))
        return result
    }

    class DeleteCommentCallback(private val request: Request<String>) : ResultCallback<DeleteCommentResponse> {
        override fun onSuccess(id: RequestToken, data: DeleteCommentResponse) {
            super.onSuccess(id, data)
            request.postResultWithLogId(data.deletedComment)
        }

        override fun onFailure(id: RequestToken, error: ErrorCode) {
            super.onFailure(id, error)
            // An empty string, not null, is how callers see a failed delete or like.
            request.postResultWithLogId("")
        }
    }

    fun likeComment(commentId: String, replyId: String, groupId: String, type: String): Request<String> {
        val result = Request<String>()
        enqueue(commentApi.likeComment(commentId, replyId, groupId, type), LikeCommentCallback(result))
        return result
    }

    class LikeCommentCallback(private val request: Request<String>) : ResultCallback<LikeCommentResponse> {
        override fun onSuccess(id: RequestToken, data: LikeCommentResponse) {
            super.onSuccess(id, data)
            request.postResultWithLogId(data.likedComment)
        }

        override fun onFailure(id: RequestToken, error: ErrorCode) {
            super.onFailure(id, error)
            f.b(error.message)
            request.postResultWithLogId("")
        }
    }

    /**
     * Example: for [A with user id "u1" and replies r1, r2; B with empty user id], the result is
     * [A, r1, r2]; with topLevelOnly it is [A]. Replies of a dropped parent are dropped too.
     */
    private fun filterComments(list: LinkedList<CommentInfo>, topLevelOnly: Boolean): LinkedList<CommentInfo> {
        val result = LinkedList<CommentInfo>()
        if (!list.isEmpty()) {
            list.forEach {
                // Remove comment whose user info is empty
                if (it.user.id.isNotEmpty()) {
                    result.add(it)
                    if (!topLevelOnly) {
                        // Combine child comment
                        it.replyComments.forEach { reply ->
                            reply.belongTo = it.id
                            reply.type = 14
                            result.add(reply)
                        }
                    }
                }
            }
        }
        return result
    }
}
