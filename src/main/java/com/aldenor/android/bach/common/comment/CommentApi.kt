/*
 * Declares the HTTP endpoints for creating, deleting, listing and liking comments under the anote
 * comment path, for a Retrofit-style service factory to implement. Creating a comment returns an
 * RxJava Observable. The other three return Call objects that the caller still has to execute or
 * enqueue. The POST methods send form fields, and the list request sends query parameters.
 */
package com.aldenor.android.bach.common.comment

import com.aldenor.android.bach.common.comment.net.CommentListResponse
import com.aldenor.android.bach.common.comment.net.CreateCommentResponse
import com.aldenor.android.bach.common.comment.net.DeleteCommentResponse
import com.aldenor.android.bach.common.comment.net.LikeCommentResponse
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Header
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query

import io.reactivex.Observable

interface CommentApi {

    companion object

    /**
     * The request id goes in a header rather than the form body. groupType defaults to "0" and
     * replyId to null, while both reply-to fields default to empty strings.
     */
    @FormUrlEncoded
    @POST("/anote/v1/comment/post")
    fun createComment(
        @Field("group_id") groupId: String?,
        @Field("group_type") groupType: String? = "0",
        @Field("text") text: String,
        @Field("reply_id") replyId: String? = null,
        @Field("reply_to_reply_id") replyToReplyId: String? = "",
        @Field("reply_to_user_id") replyToUserId: String? = "",
        @Header("x-anote-request_id") requestId: String
    ): Observable<CreateCommentResponse>

    @FormUrlEncoded
    @POST("/anote/v1/comment/delete")
    fun deleteComment(@Field("comment_id") commentId: String,
                      @Field("reply_id") replyId: String? = ""): Call<DeleteCommentResponse>

    /**
     * The cursor and count are passed as strings, so the caller formats the paging values itself.
     */
    @GET("/anote/v1/comment/list")
    fun getCommentList(
        @Query("group_id") groupId: String?,
        @Query("cursor") cursor: String,
        @Query("count") count: String
    ): Call<CommentListResponse>

    /**
     * The type value is passed through unchecked as a string, and replyId defaults to empty for
     * likes on a top-level comment.
     */
    @FormUrlEncoded
    @POST("/anote/v1/comment/like")
    fun likeComment(
        @Field("comment_id") commentId: String,
        @Field("reply_id") replyId: String? = "",
        @Field("group_id") groupId: String,
        @Field("type") type: String
    ): Call<LikeCommentResponse>
}
