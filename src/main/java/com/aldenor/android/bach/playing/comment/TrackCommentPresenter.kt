/*
 * Connects a track's comment screen to CommentViewModel. onCreate reads the track id, target
 * comment id and local-music flag from the bundle it is given, then observes the view model's
 * LiveData and passes every change on to the adapter, the fragment, the event bus or the event
 * logger. Taps on comments come back through the adapter's listener, which calls the view model,
 * navigates, or edits comments in place. The presenter registers on the event bus in onCreate and
 * unregisters in onDestroy; in between it follows player track changes and replays a comment that
 * was held back until login.
 */
package com.aldenor.android.bach.playing.comment

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.comment.CommentHelper
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.datalog.paramenum.HttpRequestResultEnum
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.event.PlayerEvent
import com.aldenor.android.bach.common.info.CommentInfo
import com.aldenor.android.bach.common.info.UserBrief
import com.aldenor.android.bach.common.repository.MyMusicRepository
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.MainHandler
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.playing.adapter.CommentAdapter as TrackCommentAdapter
import com.aldenor.android.bach.playing.comment.CommentEventReporter as CommentEventLogger
import com.aldenor.android.bach.playing.comment.event.CommentAmountEvent as CommentCountChangeEvent
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.bach.user.account.event.AccountResult as AccountChangeEvent
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.ss.android.messagebus.Subscriber
import com.ss.android.messagebus.ThreadMode
import java.util.UUID

/**
 * fragment.context!! throws if the fragment has no context yet, so the presenter must be built
 * while the fragment is attached.
 */
class TrackCommentPresenter(private val fragment: TrackCommentFragment) : BasePresenter<MvpView>(fragment.context!!) {
    /**
     * Scoping the view model to the fragment lets its LiveData outlive this presenter across
     * configuration changes.
     */
    val viewModel: CommentViewModel = ViewModelProviders.of(fragment).get(CommentViewModel::class.java)
    val trackCommentAdapter: TrackCommentAdapter by lazy { createTrackCommentAdapter() }
    /**
     * Comment being replied to, or null for a top-level comment; postComment and getTargetIndex
     * read it.
     */
    private var replyTarget: CommentInfo? = null
    /**
     * Holds the comment picked in onDeleteClick; submitDraftComment sends its deletion.
     */
    private var draftComment: CommentInfo = CommentInfo()

    /**
     * Reply built while logged out, kept so onAccountChange can send it after login.
     */
    private var pendingRequest: CommentHelper.ReplyBean? = null

    private val userRepository = MyMusicRepository()

    private var refreshing = false
    /**
     * Random per presenter; commentResult entries carry it so only this presenter's own publishes
     * get logged.
     */
    private val logSession = UUID.randomUUID().toString()
    private var isLocalMusic = false
    private val localMusicKey = "is_local_music"

    override fun onCreate(savedInstanceState: Bundle?, hiddenSavedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, hiddenSavedInstanceState)
        EventBusHelper.register(this)

        viewModel.loading.observe(fragment, Observer {
            // No more pages are asked for while one is loading.
            trackCommentAdapter.setEnableLoadMore(it != true)
            if (viewModel.hasMore) {
                trackCommentAdapter.loadMoreComplete()
            } else {
                trackCommentAdapter.loadMoreEnd()
            }
        })
        // Scrolling right after the list is set lets a target comment be found in the fresh data.
        viewModel.comments.observe(fragment, Observer {
            trackCommentAdapter.setComments(it)
            scrollToTargetComment()
        })

        // The count event goes out only when a track id is known, but the title is updated
        // whenever the count is non-null.
        viewModel.commentCount.observe(fragment, Observer { total ->
            total?.apply {
                viewModel.trackId.value?.apply {
                    EventBusHelper.post(CommentCountChangeEvent(this, total))
                }

                fragment.updateCommentTitle(total)
            }
        })

        // A null or empty id signals a failed delete.
        viewModel.deletedReplyId.observe(fragment, Observer {
            if (it.isNullOrEmpty()) {
                ToastUtil.showMessageRes(R.string.comment_delete_failed)
                return@Observer
            }
            val comments = trackCommentAdapter.comments
            // Only when the adapter's list actually lost a comment does the view model list get
            // pruned and the adapter redrawn.
            if (CommentHelper.removeComments(comments, it ?: "")) {
                // The view model keeps its own list of comments, remove the deleted one there as well.
                viewModel.comments.value?.let {
                    // The explicit iterator allows removal during the loop without a
                    // ConcurrentModificationException.
                    val iterator = it.iterator()
                    while (iterator.hasNext()) {
                        val comment = iterator.next()
                        if (comment.id == viewModel.deletedReplyId.value) {
                            iterator.remove()
                        }
                    }
                }
                trackCommentAdapter.notifyDataSetChanged()
            }
        })

        viewModel.commentResult.observe(fragment, Observer {
            it?.apply {
                if (it.logSession == logSession) {
                    var id = ""
                    // A failed publish is logged as server_exception with an empty comment id.
                    val result = if (it.isSuccess) {
                        id = it.createdComment.id
                        HttpRequestResultEnum.success.name
                    } else {
                        HttpRequestResultEnum.server_exception.name
                    }
                    commentEventLogger.reportCommentPublish(result, id, it.groupId, it.rootCommentId, it.replyToId, it.replyToUser, it.createdComment.content, it.commentOwner)
                }
            }
        })

        // Every track id change restarts loading through setSubmitting(false), which also decides
        // whether commenting is enabled.
        viewModel.trackId.observe(fragment, Observer {
            setSubmitting(false)
        })
        viewModel.trackInfo.observe(fragment, Observer {
            it?.apply {
                fragment.bindTrackInfo(it)
            }
        })
        viewModel.pendingComments.observe(fragment, Observer {
            // A null pending list becomes an empty one, so the adapter never holds null.
            trackCommentAdapter.sendingComments = it ?: arrayListOf()
        })
        viewModel.error.observe(fragment, CommentErrorObserver.instance)

        // targetCommentId and isLocalMusic are set before the track id, so the setSubmitting run
        // it triggers sees them; a null bundle leaves the id empty and commenting disabled.
        val args = savedInstanceState
        val trackId = args?.getString("track_id") ?: ""
        targetCommentId = args?.getString("comment_id") ?: ""
        isLocalMusic = args?.getBoolean(localMusicKey) ?: false
        viewModel.trackId.value = trackId
        // Marking the page as the comment detail page also makes onPlayerEvent ignore later player
        // track changes.
        if (fragment.isFromOrigin()) {
            getCurrentState().page = PageRegistry.commentDetailPage
            viewModel.loadTrack(trackId)
        }
    }

    /**
     * Created on first use; the provider reads the current track id at each call, so logs follow
     * track changes.
     */
    val commentEventLogger by lazy {
        CommentEventLogger(eventLog, getCurrentState(),
                object : CommentEventLogger.CommentInfoProvider {
                    override fun getGroupId(): String {
                        return viewModel.trackId.value ?: ""
                    }

                    override fun getAudioEventData(): AudioEventData? {
                        return findPlayingAudioEventData()
                    }

                })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * Ignored when the fragment is not added or on the comment detail page, which stays on the
     * track it opened with.
     */
    @Subscriber(mode = ThreadMode.UI)
    fun onPlayerEvent(lifecycleEvent: PlayerEvent) {
        val fragment = fragment
        if (!fragment.isNotAdded()) {
            if (getCurrentState().page.name != PageRegistry.commentDetailPage.name) {
                onTrackChanged(lifecycleEvent.trackInfo)
            }
        }
    }

    @Subscriber
    fun onAccountChange(event: AccountChangeEvent) {
        // Replays the held reply 300 ms after an account event with code 0; clearing
        // pendingRequest afterwards means it is sent once.
        if (event.code == 0) {
            // Resume the comment that was waiting for login.
            MainHandler.postDelayed({
                pendingRequest?.let {
                    viewModel.addComment(it, pendingRequest?.replyTo)
                    pendingRequest = null
                }
            }, 300)
        }
    }

    private fun createTrackCommentAdapter(): TrackCommentAdapter {
        return TrackCommentAdapter(getContext(), object : TrackCommentAdapter.CommentActionListener {

            override fun onUserClick(userBrief: UserBrief?) {
                userBrief?.apply {
                    openUserProfile(this)
                }
            }

            // Sets the reply target, then opens the input dialog hinted with "@" and the target's
            // nickname.
            override fun onReplyClick(targetItem: CommentInfo) {
                setReplyTarget(targetItem)
                fragment.trackCommentDialog.show()
                fragment.trackCommentDialog.setHintAndFocus("@" + targetItem.user.nickname)
            }

            // Logged-out users are sent to login and nothing changes; otherwise the request goes
            // to the view model and the like is flipped locally at once, e.g. an unliked comment
            // with 5 likes shows liked with 6.
            override fun onLikeClick(targetItem: CommentInfo?, likeView: ImageView, likeLabel: TextView) {
                targetItem?.apply {
                    if (!AccountManager.isLoggedIn()) {
                        fragment.navigate(R.id.action_to_login)
                    } else {
                        val state = CommentHelper.createLogBean(targetItem, viewModel.trackId.value ?: "")
                        viewModel.reportComment(state.commentId, state.replyId, state.trackId, state.action)

                        // Update UI immediately(Notify adapter)
                        userDigged = !userDigged
                        if (userDigged) {
                            // A new like is logged through reportCommentClick and an unlike
                            // through reportCommentShow.
                            commentEventLogger.reportCommentClick(state.trackId, state.commentId, state.replyId, this)
                            countDigged += 1
                        } else {
                            commentEventLogger.reportCommentShow(state.trackId, state.commentId, state.replyId, this)
                            countDigged -= 1
                        }
                        trackCommentAdapter.bindLikeState(this, likeView, likeLabel)
                    }
                }
            }

            // Only remembers the comment and asks for confirmation; submitDraftComment performs
            // the deletion.
            override fun onDeleteClick(targetItem: CommentInfo?) {
                targetItem?.apply {
                    draftComment = this
                    fragment.confirmDeletingDialog.show()
                }
            }
        })
    }


    /**
     * isLocalMusic takes the track's isStateReady result; a null track gives an empty id and a
     * false flag.
     */
    private fun onTrackChanged(track: Track?) {
        isLocalMusic = track?.isStateReady() ?: false
        val newTrackId = track?.getTrackId() ?: ""

        setScene(newTrackId, GroupType.Track, getCurrentState().pageType)
        // For local music the shown list is emptied in place; otherwise a differing id is stored,
        // and the trackId observer reloads.
        if (isLocalMusic) {
            viewModel.comments.value?.clear()
            trackCommentAdapter.setComments(viewModel.comments.value)
            trackCommentAdapter.notifyDataSetChanged()
        } else if ((viewModel.trackId.value ?: "") != newTrackId) {
            viewModel.trackId.value = newTrackId
        }
    }

    /**
     * For type 12 the comment's own id goes first with an empty reply id and a true flag; for
     * other types its belongTo and its own id are sent with false.
     */
    fun submitDraftComment() {
        val trackId = if (draftComment.type == 12)
            draftComment.id else draftComment.belongTo
        val replyTo = if (draftComment.type == 12) "" else draftComment.id
        viewModel.deleteReply(trackId, replyTo, draftComment.type == 12)
        commentEventLogger.reportDeleteComment(draftComment)
    }

    fun setReplyTarget(targetItem: CommentInfo?) {
        replyTarget = targetItem
    }

    /**
     * Commenting is disabled for an empty track id or local music; otherwise comments are fetched,
     * except when submitting is true and hasMore is false, where load-more just ends without a
     * request.
     */
    fun setSubmitting(submitting: Boolean) {
        refreshing = submitting

        val trackId = viewModel.trackId.value ?: ""
        if (trackId.isEmpty()) {
            fragment.setCommentEnabled(false)
        } else if (isLocalMusic) {
            fragment.setCommentEnabled(false)
            trackCommentAdapter.addLocalMusicItem()
        } else {
            setScene(trackId, GroupType.Track, getCurrentState().pageType)
            fragment.setCommentEnabled(true)
            if (submitting && !viewModel.hasMore) {
                trackCommentAdapter.loadMoreEnd()
            } else {
                viewModel.fetchComments(submitting, trackId)
            }
        }
    }

    /**
     * Id of the comment to scroll to once the comments are loaded.
     */
    private var targetCommentId = ""

    /**
     * Nothing happens without a track id; empty text shows a toast and stops.
     */
    fun postComment(commentContent: String) {
        if (viewModel.trackId.value.isNullOrEmpty()) {
            return
        }

        if (commentContent.isEmpty()) {
            ToastUtil.showMessageRes(R.string.comment_content_is_empty)
            return
        }

        val trackId = viewModel.trackId.value!!

        val replyBean = CommentHelper.createReplyBean(logSession, trackId, "0", commentContent, replyTarget)
        // loginState is true when the user is not logged in; the reply is then stashed, login
        // opens, and the publish is logged with the login result.
        val loginState = !AccountManager.isLoggedIn()
        if (loginState) {
            pendingRequest = replyBean
            fragment.navigate(R.id.action_to_login)
            commentEventLogger.reportCommentPublish(HttpRequestResultEnum.login.name, "",
                    replyBean.groupId, replyBean.belongTo, replyBean.commentId, replyBean.replyUserId, replyBean.text, replyBean.userId)
        } else {
            viewModel.addComment(replyBean, replyTarget)
        }
    }

    /**
     * Builds a User from the brief and merges it into the repository before logging the group and
     * opening the profile with the user_id argument.
     */
    fun openUserProfile(userBrief: UserBrief) {
        val user = User().apply {
            id = userBrief.id
            nickname = userBrief.nickname
            uniqueName = userBrief.uniqueName
            avatarUrl = userBrief.urlAvatar
        }
        userRepository.mergeUserInfo(user.id, user)
        eventLog.logGroup(user.id, GroupType.User)
        val args = Bundle().apply {
            putString("user_id", user.id)
        }
        fragment.navigate(R.id.action_to_user, args)
    }

    /**
     * Set by updateTimestamp and passed to reportStayTime by logPlayingEvent; it stays 0 until
     * updateTimestamp runs.
     */
    private var startTime = 0L

    fun updateTimestamp() {
        startTime = System.currentTimeMillis()
    }

    /**
     * Audio data is returned only when the queued track is the one whose comments are shown;
     * otherwise null.
     */
    private fun findPlayingAudioEventData(): AudioEventData? {
        return PlayerController.getQueuedTrack()?.let { track ->
            if (track.getTrackId() == viewModel.trackId.value) {
                track.getAudioEventData()
            } else null
        }
    }

    /**
     * Gives -1 both when there is no reply target and when it is not in the adapter's list.
     */
    fun getTargetIndex() = replyTarget?.let {
        trackCommentAdapter.comments.indexOf(replyTarget!!)
    } ?: -1

    fun logPlayingEvent() {
        commentEventLogger.reportStayTime(startTime)
    }

    /**
     * The target id is cleared after the first non-empty list, found or not, so later reloads
     * never jump back; e.g. a target absent from page one is never scrolled to.
     */
    private fun scrollToTargetComment() {
        if (targetCommentId.isNotEmpty() && viewModel.comments.value?.isNotEmpty() == true) {
            viewModel.comments.value?.firstOrNull {
                it.id == targetCommentId
            }?.let {
                viewModel.comments.value?.indexOf(it)?.apply {
                    fragment.scrollToPosition(this)
                }
            }
            targetCommentId = ""
        }
    }

    /**
     * A network error shows the unstable-network message; any other value, null included, shows
     * the add-failed message.
     */
    private class CommentErrorObserver : Observer<ErrorCode?> {
        override fun onChanged(it: ErrorCode?) {
            val hint = when (it) {
                ErrorCode.networkError() -> R.string.common_network_unstable
                else -> R.string.comment_added_fail
            }
            ToastUtil.showMessageRes(hint)
        }

        companion object {
            /**
             * One observer instance, created lazily, is shared by every presenter that observes
             * errors.
             */
            val instance by lazy { CommentErrorObserver() }
        }
    }
}
