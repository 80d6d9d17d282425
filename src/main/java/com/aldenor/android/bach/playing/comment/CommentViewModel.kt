/*
 * Holds the state of a track's comment screen as LiveData: track details, a cursor-paged comment
 * list with its total count, loading and error flags, and the outcome of each comment submission.
 * fetchComments fills and extends comments, and carries cursor and hasMore from one call to the
 * next, so a refresh has to come before any load-more. addComment puts a new comment into comments
 * and pendingComments at once. The two nested consumers then reconcile both lists and commentCount
 * when the create request succeeds or fails, and publish a CommentSubmitResult. deleteReply
 * publishes the deleted id and lowers the count when a top-level comment is deleted.
 */
package com.aldenor.android.bach.playing.comment

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.aldenor.android.bach.common.comment.CommentHelper
import com.aldenor.android.bach.common.comment.CommentHelper.ReplyBean
import com.aldenor.android.bach.common.comment.net.CommentListResponse
import com.aldenor.android.bach.common.comment.net.CreateCommentResponse
import com.aldenor.android.bach.common.datalog.paramenum.HttpRequestResultEnum
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.CommentInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.repository.CommentRepository
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.extensions.updateValue
import com.aldenor.android.common.extensions.withValue
import io.reactivex.functions.Consumer
import java.util.LinkedList

class CommentViewModel : ViewModel() {
    private val pageSize = 1314
    val trackId = MutableLiveData<String>()
    val trackInfo = MutableLiveData<TrackInfo>()
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<ErrorCode>()
    /**
     * Starts with an empty LinkedList through withValue. Later code changes the current list in
     * place and assigns it again so observers are notified.
     */
    val comments = MutableLiveData<LinkedList<CommentInfo>>().withValue(LinkedList())
    val deletedReplyId = MutableLiveData<String>()
    val commentCount = MutableLiveData<Int>()
    private val commentRepository = CommentRepository()
    private val trackRepository = TrackRepository()
    /**
     * The paging position sent with the next fetchComments request; an empty string starts from
     * the beginning, and each non-null response replaces it.
     */
    var cursor = ""
    /**
     * Reset to true on every refresh, then taken from each non-null response.
     */
    var hasMore = true

    /**
     * A null trackId does nothing. The detail is fetched with empty strings for the other two
     * arguments, and trackInfo is set only when the handler delivers non-null Track data,
     * converted with toTrackInfo.
     */
    fun loadTrack(trackId: String?) {
        trackId?.let {
            trackRepository.fetchTrackDetail(it, "", "")
                    .addObserver(object : OrderedErrorHandler<Track>() {
                        override fun onError(data: Track?, error: ErrorCode) {
                            data?.let {
                                trackInfo.value = it.toTrackInfo()
                            }
                        }
                    })
        }
    }

    fun fetchComments(isLoadMore: Boolean, trackId: String) {
        // A refresh resets the paging state before the request, so the cursor sent below is empty;
        // a load-more sends the cursor from the previous response.
        if (!isLoadMore) {
            hasMore = true
            cursor = ""
        }
        loading.value = true
        commentRepository.fetchComments(trackId, cursor)
                .addObserver(object : OrderedErrorHandler<CommentListResponse>() {
                    override fun onError(response: CommentListResponse?, error: ErrorCode) {
                        // Cleared before the null check, so loading ends even when no response
                        // data arrives.
                        loading.value = false
                        val commentList = comments.value ?: LinkedList()
                        response?.let {
                            cursor = it.cursor
                            hasMore = it.hasMore
                            // Old entries are dropped only here, after data arrives, so a refresh
                            // keeps showing the previous list until then.
                            if (!isLoadMore) {
                                commentList.clear()
                            }
                            commentList.addAll(it.comments)
                            // An empty count string gives 0; otherwise the string is parsed, so
                            // "12" becomes 12.
                            val commentCount = if (it.count.isEmpty()) 0 else it.count.toInt()

                            // Assigning the mutated list again is what makes LiveData dispatch the
                            // change.
                            comments.value = commentList
                            this@CommentViewModel.commentCount.value = commentCount
                        }
                    }
                })
    }

    //待发送评论缓存区
    val pendingComments = MutableLiveData<ArrayList<CommentInfo>>().withValue(ArrayList())

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    fun addComment(replyBean: ReplyBean, selectedComment: CommentInfo?) {
        // The comment is shown at once with the id "pending_id", which AddCommentConsumer later
        // overwrites with the id the server returns; CommentHelper.insertComment decides where it
        // goes relative to selectedComment.
        val newComment = CommentHelper.buildCommentInfo("pending_id", replyBean, selectedComment)
        val commentList = comments.value ?: LinkedList()
        CommentHelper.insertComment(commentList, newComment, selectedComment)
        comments.value = commentList

        // Stays pending until one of the two consumers removes it.
        pendingComments.updateValue { add(newComment) }
        commentRepository.createComment(replyBean.groupId, replyBean.groupType, newComment).subscribe(AddCommentConsumer(this, newComment, replyBean), AddCommentErrorConsumer(this, newComment, replyBean))
    }

    /**
     * The callback's replyId, which may be null, is published, not the argument. Only a top-level
     * deletion lowers commentCount, for example from 5 to 4; a count that was never loaded stays
     * null.
     */
    fun deleteReply(commentId: String, replyId: String, isParent: Boolean) {
        commentRepository.deleteComment(commentId, replyId)
                .addObserver(object : OrderedErrorHandler<String>() {
                    override fun onError(replyId: String?, error: ErrorCode) {
                        deletedReplyId.value = replyId
                        if (isParent) {
                            commentCount.value = commentCount.value?.plus(-1)
                        }
                    }
                })
    }

    /**
     * Forwards all four arguments unchanged to commentRepository.likeComment; nothing here
     * observes an outcome.
     */
    fun reportComment(commentId: String, replyId: String, groupId: String, type: String) {
        commentRepository.likeComment(commentId, replyId, groupId, type)
    }

    /**
     * Set by AddCommentConsumer or AddCommentErrorConsumer with the outcome of a create request,
     * along with the ReplyBean's session and target fields.
     */
    val commentResult = MutableLiveData<CommentEventReporter.CommentSubmitResult>()

    // create new comment 监听.
    private class AddCommentConsumer(
            val viewModel: CommentViewModel, val info: CommentInfo,
            val commentViewController: ReplyBean)
        : Consumer<CreateCommentResponse> {
        // Runs on a create response: the server id is written into info before info is removed
        // from pendingComments.
        override fun accept(t: CreateCommentResponse) {
            info.id = t.createdComment
            viewModel.pendingComments.updateValue { remove(info) }
            //要获取一级评论数 (a reply leaves the count of top comments as it is)
            if (commentViewController.belongTo.isEmpty() && !t.createdComment.isNullOrEmpty()) {
                // Only a top-level comment (empty belongTo) with a created id raises the count,
                // for example from 7 to 8; a null count stays null.
                viewModel.commentCount.value = viewModel.commentCount.value?.plus(1)
            }

            // A response without a created id is reported as server_exception, and the comment is
            // dropped from comments without raising the count.
            if (t.createdComment.isNullOrEmpty()) {
                viewModel.comments.updateValue { remove(info) }
                viewModel.commentResult.value = CommentEventReporter.CommentSubmitResult(
                        commentViewController.logSession,
                        info,
                        false,
                        HttpRequestResultEnum.server_exception.name,
                        commentViewController.groupId,
                        commentViewController.belongTo,
                        commentViewController.commentId,
                        commentViewController.replyUserId,
                        commentViewController.userId
                )
            } else {
                // On success the comment stays in comments and is reported as success.
                viewModel.commentResult.value = CommentEventReporter.CommentSubmitResult(
                        commentViewController.logSession,
                        info,
                        true,
                        HttpRequestResultEnum.success.name,
                        commentViewController.groupId,
                        commentViewController.belongTo,
                        commentViewController.commentId,
                        commentViewController.replyUserId,
                        commentViewController.userId
                )
            }
        }
    }

    private class AddCommentErrorConsumer(
            val viewModel: CommentViewModel, val info: CommentInfo,
            val commentViewController: ReplyBean)
        : Consumer<Throwable> {
        /**
         * The throwable is mapped to an ErrorCode and published on error before the lists are
         * cleaned up.
         */
        override fun accept(t: Throwable) {
            viewModel.error.value = ErrorCode.fromThrowable(t)
            // Any throwable is reported as no_network, and the optimistic comment is dropped from
            // comments and from the pending ones.
            viewModel.comments.updateValue { remove(info) }
            viewModel.pendingComments.updateValue { remove(info) }
            viewModel.commentResult.value = CommentEventReporter.CommentSubmitResult(
                    commentViewController.logSession,
                    info,
                    false,
                    HttpRequestResultEnum.no_network.name,
                    commentViewController.groupId,
                    commentViewController.belongTo,
                    commentViewController.commentId,
                    commentViewController.replyUserId,
                    commentViewController.userId
            )
        }
    }
}
