/*
 * Builds comment analytics events and hands each to the DataLogger. Each public report method
 * creates one event (delete, like, dislike, add-position or stay-page). It then copies the source
 * context onto the event from an AudioEventData chosen by resolveAudioEventData, and logs it. On
 * the comment detail page that context is built from the SceneState. On any other page it comes
 * from the CommentInfoProvider. The delete report drops its event when no context resolves, while
 * the other reports still log without those fields.
 */
package com.aldenor.android.bach.playing.comment

import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.datalogevents.StayPageEvent
import com.aldenor.android.bach.common.datalog.datalogevents.comment.CommentAddPositionEvent
import com.aldenor.android.bach.common.datalog.datalogevents.comment.CommentDeleteEvent
import com.aldenor.android.bach.common.datalog.datalogevents.comment.CommentDislikeEvent
import com.aldenor.android.bach.common.datalog.datalogevents.comment.CommentLikeEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.datalog.paramenum.CommentPositionEnum
import com.aldenor.android.bach.common.info.CommentInfo
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.SceneState

/**
 * Holds no mutable state of its own; every report reads the scene and the provider at call time,
 * so the logged context reflects the page current when the method runs.
 */
class CommentEventReporter(
    private val eventLog: DataLogger,
    private val sceneState: SceneState,
    private val commentInfoProvider: CommentInfoProvider) {

    /**
     * When the current page's name equals the comment detail page's name, the context is built
     * from the scene; on any other page it is whatever the provider returns, which may be null.
     */
    private fun resolveAudioEventData(): AudioEventData? {
        return if (sceneState.page.name == PageRegistry.commentDetailPage.name) {
            createSceneEventData()
        } else {
            commentInfoProvider.getAudioEventData()
        }
    }

    private fun createSceneEventData(): AudioEventData {
        return AudioEventData().apply {
            // Falls back to an empty string when there is no previous scene or that scene has no
            // page.
            from_page = sceneState.previous?.page?.name ?: ""
            scene_name = sceneState.scene.value
            group_id = commentInfoProvider.getGroupId()
        }
    }

    /**
     * Unlike the other reports, this one logs nothing when no context resolves, so a null from the
     * provider silently drops the delete event.
     */
    fun reportDeleteComment(seletedCommentForDelete: CommentInfo) {
        val audioEventData = resolveAudioEventData() ?: return
        val groupId = commentInfoProvider.getGroupId() ?: return

        val ep = CommentDeleteEvent.create(
            groupId,
            GroupType.Track.label,
            seletedCommentForDelete
        )
        // Overwrites the event's five source fields with the resolved context; the same block
        // repeats in every report below, so a new context field has to be copied in each of them.
        ep.apply {
            from_group_id = audioEventData.from_group_id
            from_group_type = audioEventData.from_group_type
            scene_name = audioEventData.scene_name
            from_page = audioEventData.from_page
            request_id = audioEventData.requestId
        }
        eventLog.logEvent(ep)
    }

    /**
     * Builds a CommentLikeEvent for a track group and logs it even when no context resolves,
     * leaving the source fields at the event's own defaults.
     */
    fun reportCommentClick(
        groupId: String,
        commentId: String,
        replyId: String,
        commentInfo: CommentInfo) {
        val ep = CommentLikeEvent.create(
            groupId,
            GroupType.Track.label,
            commentId,
            replyId,
            commentInfo
        )
        val audioEventData = resolveAudioEventData()
        if (audioEventData != null) {
            ep.apply {
                from_group_id = audioEventData.from_group_id
                from_group_type = audioEventData.from_group_type
                scene_name = audioEventData.scene_name
                from_page = audioEventData.from_page
                request_id = audioEventData.requestId
            }
        }
        eventLog.logEvent(ep)
    }

    /**
     * Logs a CommentDislikeEvent with the same arguments and the same context handling as
     * reportCommentClick.
     */
    fun reportCommentShow(
        groupId: String,
        commentId: String,
        replyId: String,
        commentInfo: CommentInfo) {
        val ep = CommentDislikeEvent.create(
            groupId,
            GroupType.Track.label,
            commentId,
            replyId,
            commentInfo
        )
        val audioEventData = resolveAudioEventData()
        if (audioEventData != null) {
            ep.apply {
                from_group_id = audioEventData.from_group_id
                from_group_type = audioEventData.from_group_type
                scene_name = audioEventData.scene_name
                from_page = audioEventData.from_page
                request_id = audioEventData.requestId
            }
        }
        eventLog.logEvent(ep)
    }

    fun reportCommentPublish(
        result: String,
        createdComment: String,
        groupId: String,
        rootCommentId: String,
        replyToId: String,
        replyToUser: String,
        replyContent: String,
        commentOwner: String
    ) {
        // The position argument is fixed to the detail value, so every publish logged here is
        // attributed to the detail position whichever page is current.
        val ep = CommentAddPositionEvent.create(
            groupId,
            GroupType.Track.label,
            createdComment,
            rootCommentId,
            replyToId,
            replyToUser,
            replyContent,
            commentOwner,
            result,
            CommentPositionEnum.detail
        )

        val audioEventData = resolveAudioEventData()
        if (audioEventData != null) {
            ep.apply {
                from_group_id = audioEventData.from_group_id
                from_group_type = audioEventData.from_group_type
                scene_name = audioEventData.scene_name
                from_page = audioEventData.from_page
                request_id = audioEventData.requestId
            }
        }
        eventLog.logEvent(ep)
    }

    fun reportStayTime(startTime: Long) {
        val ep = StayPageEvent().apply {
            // Wall-clock milliseconds since startTime, which must come from
            // System.currentTimeMillis for this to be a duration; for example, a startTime of 1000
            // read at 4500 gives 3500.
            stay_time = System.currentTimeMillis() - startTime
        }
        val audioEventData = resolveAudioEventData()
        if (audioEventData != null) {
            ep.apply {
                from_group_id = audioEventData.from_group_id
                from_group_type = audioEventData.from_group_type
                scene_name = audioEventData.scene_name
                from_page = audioEventData.from_page
                request_id = audioEventData.requestId
            }
        }
        eventLog.logEvent(ep)
    }

    /**
     * Supplies the group id and the context used off the detail page; the reporter queries it
     * afresh on each call rather than caching anything.
     */
    interface CommentInfoProvider {
        fun getGroupId(): String
        fun getAudioEventData(): AudioEventData?
    }

    /**
     * Bundles the outcome of a comment submission; only the val parameters can be read back, since
     * result is taken by the constructor but not stored.
     */
    class CommentSubmitResult(
        val logSession: String,
        val createdComment: CommentInfo,
        val isSuccess: Boolean,
        result: String,
        val groupId: String,
        val rootCommentId: String,
        val replyToId: String,
        val replyToUser: String,
        val commentOwner: String
    )
}
