/*
 * Shows a list of CommentInfo entries as main comments, reply comments or a single placeholder row
 * for "no comments" or "local music". setComments and addLocalMusicItem fill the shared comments
 * list, which is also the base adapter's data. convert picks a layout by item type, and
 * setupComment binds each comment's avatar, name, time, text, like state, reply and delete buttons
 * and sending progress. Text longer than maxLines is cut on its first pre-draw and given a
 * tappable expand label; expandedIds records which comments need no cutting. Reassigning
 * sendingComments redraws every row, and all clicks go to CommentActionListener.
 */
package com.aldenor.android.bach.playing.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.info.CommentInfo
import com.aldenor.android.bach.common.info.UserBrief
import com.aldenor.android.bach.common.utils.TimeFormatter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.extensions.setVisible
import com.aldenor.android.common.image.AsyncImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.HashSet
import java.util.LinkedList
import kotlin.properties.Delegates

/**
 * The comments list is passed to the base adapter as its data, so it is changed in place and never
 * replaced.
 */
class CommentAdapter(
    private val context: Context,
    val commentActionListener: CommentActionListener,
    val comments: LinkedList<CommentInfo> = LinkedList()
) : BaseMultiItemQuickAdapter<CommentInfo, BaseViewHolder>(comments) {
    /**
     * The observer fires only when a new list is assigned; adding to or removing from the current
     * list does not redraw.
     */
    var sendingComments: ArrayList<CommentInfo> by Delegates.observable(ArrayList()) { _, _, _ ->
        notifyDataSetChanged()
    }
    
    /**
     * Holds ids of comments whose text fit within maxLines or was expanded by a tap; those rows
     * skip measuring and keep their full text on rebind.
     */
    private val expandedIds = HashSet<String>()

    /**
     * Read once at construction: highlightColor is for liked counts, normalColor for other counts,
     * transparentColor for the expand label.
     */
    private val highlightColor = context.resources.getColor(R.color.color_set_c1)
    private val normalColor = context.resources.getColor(android.R.color.white)
    private val transparentColor = context.resources.getColor(R.color.common_transparent_60)

    /**
     * onLikeClick receives the row's icon and count views so the handler can redraw them, for
     * example through bindLikeState.
     */
    interface CommentActionListener {
        fun onReplyClick(info: CommentInfo)

        fun onLikeClick(info: CommentInfo?, ivLike: ImageView, tvCount: TextView)

        fun onUserClick(user: UserBrief?)

        fun onDeleteClick(info: CommentInfo?)
    }

    /**
     * Both placeholder types share one layout; convert only changes the message text.
     */
    init {
        addItemType(TYPE_VIDEO_COMMENT_MAIN_ITEM, R.layout.immersion_comment_list_main_item)
        addItemType(TYPE_VIDEO_COMMENT_SUB_ITEM, R.layout.immersion_comment_list_sub_item)
        addItemType(TYPE_NO_COMMENT, R.layout.immersion_comment_view_no_comment)
        addItemType(TYPE_LOCAL_MUSIC, R.layout.immersion_comment_view_no_comment)
    }

    override fun convert(basicAdapterHelper: BaseViewHolder?, item: CommentInfo?) {
        
        when(basicAdapterHelper?.itemViewType) {
            TYPE_VIDEO_COMMENT_MAIN_ITEM -> {
                val commentInfo = item ?: return
                
                var divider = basicAdapterHelper.getView<View?>(R.id.divider)
                
                divider?.run {
                    // indexOf is a linear scan using equals, so only the item at position 0 loses
                    // its divider.
                    if(comments.indexOf(commentInfo) == 0){
                        visibility = View.GONE
                    } else {
                        alpha = 0.2f
                        visibility = View.VISIBLE
                    }
                }
                
                setupComment(commentInfo,
                    basicAdapterHelper,R.id.ivUser, R.id.tvName, R.id.tvContent,R.id.ivLike,R.id.tvCountLike,R.id.llLike,
                    R.id.tvTime,R.id.replyCommentButton, R.id.deleteCommentButton, R.id.sendingProgress)
                
            }
            TYPE_VIDEO_COMMENT_SUB_ITEM -> {
                val commentInfo = item ?: return
                
                setupComment(commentInfo,
                    basicAdapterHelper,R.id.ivReplyUser, R.id.tvReplyName, R.id.tvReplyContent,R.id.ivReplyLike,R.id.tvReplyCount,R.id.llReplyLike,
                    R.id.tvReplyTime,R.id.subReplyCommentbutton,R.id.subDeleteCommentbutton, R.id.subSendingProgress)
            }
            // The bound placeholder view is kept in placeHolderView so setPlaceHolderHidden can
            // reach it later; its layout params are replaced to give it a height of 100dp.
            TYPE_NO_COMMENT, TYPE_LOCAL_MUSIC -> basicAdapterHelper.run {
                placeHolderView = getView<View>(R.id.placeHolder)
                if(placeHolderView != null) placeHolderView?.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtil.dpToPx(100f))
                
                noCommentView = getView(R.id.tvNoComment)
                if(noCommentView != null) noCommentView?.text =
                    if (itemViewType == TYPE_NO_COMMENT) {
                        context.getString(R.string.comment_no_comment_text)
                    } else {
                        // Runs during the binding, after placeHolderView has been set, so the
                        // local-music placeholder is always made visible.
                        setPlaceHolderHidden(false)
                        context.getString(R.string.comment_local_music)
                    }
            }
        }
    }
    
    /**
     * Takes view ids so main rows and reply rows share one binding path despite different layouts.
     */
    private fun setupComment(commentInfo: CommentInfo,
                             helper: BaseViewHolder,
                             avatarView: Int, nameView:Int, contentView: Int, likeIconView:Int, likeCountView:Int,
                             likeLayout:Int, timeView:Int, replyView:Int, deleteView: Int,
                             progressSending: Int) {
        val likeIv = helper.getView<ImageView>(likeIconView)
        val countView = helper.getView<TextView>(likeCountView)
        val commentLike = helper.getView<View>(likeLayout)
        val commentReplyView = helper.getView<View?>(replyView)
        val commentDeleteView = helper.getView<View>(deleteView)
        val sendingProgress = helper.getView<View>(progressSending)
        val commentContent = helper.getView<TextView>(contentView)

        helper.getView<AsyncImageView?>(avatarView)?.run {
                setUrl(commentInfo.user.urlAvatar.getImgUrl(this))
                setOnClickListener { commentActionListener.onUserClick(commentInfo.user) }
        }

        helper.getView<TextView?>(nameView)?.run {
            text = commentInfo.user.nickname
        }

        helper.getView<TextView?>(timeView)?.run {
            text = TimeFormatter.formatTime(commentInfo.timeCreated, context.resources)
        }

        // The full text is set on every bind, so an expanded comment shows all of it. The tag lets
        // the expand span find the comment.
        commentContent?.run {
            text = commentInfo.content
            tag = commentInfo
        }
        // The one-shot listener measures after layout. Returning false cancels this draw, so the
        // cut text appears on the next pass. A comment that was cut is not added to expandedIds,
        // so each rebind measures and cuts it again until it is tapped.
        if (!expandedIds.contains(commentInfo.id)) { // not yet measured or expanded
            commentContent?.viewTreeObserver?.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener{
                override fun onPreDraw(): Boolean {
                    if(commentContent.lineCount > maxLines){
                        applyEllipsis(commentContent)
                    }else{
                        expandedIds.add(commentInfo.id)
                    }
                    commentContent.viewTreeObserver.removeOnPreDrawListener(this)
                    return false
                }

            })
        }
        
        // Like
        commentLike.tag = commentInfo
        bindLikeState(commentInfo, likeIv, countView)
        // The tag is read at click time, so the click reports whatever comment the recycled view
        // is bound to then.
        commentLike.setOnClickListener {
            var info: CommentInfo? = null
            val tag = it?.getTag()
            if (tag is CommentInfo) {
                info = tag
            }
            commentActionListener.onLikeClick(info, likeIv, countView)
        }


        // While a comment is still sending, liking is disabled, reply is hidden and only the
        // progress view shows.
        commentLike.isEnabled = !isSending(commentInfo)

        // reply
        commentReplyView?.run {
            setOnClickListener { commentActionListener.onReplyClick(commentInfo) }
            setVisible(!isSending(commentInfo))
        }

        // delete
        commentDeleteView?.run {
            setOnClickListener { commentActionListener.onDeleteClick(commentInfo) }
        }
        // Delete is offered only on the logged-in user's own comments once they have been sent.
        commentDeleteView.setVisible(isOwnComment(commentInfo) && !isSending(commentInfo))
        // send progress
        sendingProgress.setVisible(isSending(commentInfo))
    }

    /**
     * While sending, the icon turns grey and the count keeps its previous colour. A count of 0
     * shows no text.
     */
    fun bindLikeState(
        item: CommentInfo,
        ivLike: ImageView,
        tvCount: TextView
    ) {
        val itemUserFavored = item.userDigged
        val itemLikeCount = item.countDigged
        if (isSending(item)) {
            ivLike.setBackgroundResource(R.drawable.comment_like_grey)
        } else if (itemUserFavored) {
            ivLike.setBackgroundResource(R.drawable.comment_like_red)
            tvCount.setTextColor(highlightColor)
        } else {
            ivLike.setBackgroundResource(R.drawable.comment_like_white)
            tvCount.setTextColor(normalColor)
        }
        if (itemLikeCount == 0) {
            tvCount.text = ""
        } else {
            tvCount.text = formatCount(itemLikeCount)
        }
    }

    /**
     * 999 gives "999". 1500 gives 1500/1000 = 1, which is in range, so "1.5 K". 2500000 gives
     * 2500, above 999, so "2.5 M". String.format uses the default locale, so the decimal separator
     * may be a comma.
     */
    private fun formatCount(likeCount: Int): String {
        var charSuffix = ""
        var formatCount = ""
        if (likeCount <= 0) {
            formatCount = ""
        } else if (likeCount < 1000) {
            formatCount = likeCount.toString()
        } else {
            val value: Float
            if (likeCount / 1000 >= 1 && likeCount / 1000 <= 999) {
                charSuffix = "K"
                value = likeCount / 1000.0f
            } else {
                charSuffix = "M"
                value = likeCount / 1000000.0f
            }
            formatCount = String.format("%.1f", value) + " " + charSuffix
        }
        return formatCount
    }

    private fun isOwnComment(info: CommentInfo): Boolean {
        return AccountManager.isLoggedIn() && AccountManager.getUserData().id == info.user.id
    }

    private fun isSending(info: CommentInfo): Boolean {
        return sendingComments?.contains(info) ?: false
    }

    /**
     * Only entries of comments are counted, so the row count follows the shared list directly.
     */
    override fun getItemCount(): Int {
        return comments.size
    }

    private var placeHolderView: View? = null

    /**
     * Entries are copied into the shared list rather than assigned, because the base adapter holds
     * that instance. Null or empty input leaves one TYPE_NO_COMMENT entry.
     */
    fun setComments(comments: LinkedList<CommentInfo>?) {
        this.comments.clear()
        if (comments == null || comments.isEmpty()) {
            addNoCommentItem()
        } else {
            this.comments.addAll(comments)
        }
        notifyDataSetChanged()
    }
    
    private fun addNoCommentItem() {
        if (comments.isEmpty()) {
            val commentEmpty = CommentInfo()
            commentEmpty.type = TYPE_NO_COMMENT
            comments.addLast(commentEmpty)
        }
    }

    private var noCommentView: TextView? = null

    /**
     * Only true hides the placeholder; null or false shows it. This has no effect before a
     * placeholder row has been bound.
     */
    fun setPlaceHolderHidden(hidden: Boolean?) {
        placeHolderView?.visibility = if (hidden == true) View.INVISIBLE else View.VISIBLE
    }
    

    /**
     * Drops every comment and leaves a single local-music placeholder entry.
     */
    fun addLocalMusicItem() {
        comments.clear()
        comments.addLast(
            CommentInfo().apply {
                type = TYPE_LOCAL_MUSIC
            }
        )
        notifyDataSetChanged()
    }


    
    private val ellipsis = "... "
    private val expandText = context.getText(R.string.comment_content_expend_more)
    private val maxLines = 3
    
    /**
     * Leaves room on the third line for the ellipsis and the label. If the line ends at 120 and
     * the label has 9 characters, 120 - (9 + 4) = 107, so 107 characters are kept before "... "
     * and the label. The result never drops below 0. textView.layout exists here because this runs
     * from pre-draw.
     */
    private fun applyEllipsis(textView: TextView) {
        val endPosition = (textView.layout.getLineEnd(maxLines-1) - (expandText.length + ellipsis.length)).coerceAtLeast(0)
        val content = SpannableStringBuilder(textView.text, 0, endPosition)
            .append(ellipsis)
            .append(expandText)

        addExpandSpan(content, expandText)
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = content
    }
    
    /**
     * The span covers exactly the label appended last, from content.length minus the label length
     * up to the end.
     */
    private fun addExpandSpan(content: SpannableStringBuilder, expandText: CharSequence) {
        val start = content.length - expandText.length
        val end = content.length

        content.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.color = transparentColor
                ds?.isUnderlineText = false
            }

            // Restores the full text from the comment in the view's tag and records its id, so
            // rebinding does not cut it again.
            override fun onClick(widget: View) {
                (widget.tag as? CommentInfo)?.let {
                    expandedIds.add(it.id)
                    (widget as? TextView)?.text = it.content
                }
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * These ids must match the type values set on CommentInfo, as addNoCommentItem and
     * addLocalMusicItem do, for addItemType to pick the right layout.
     */
    companion object {
        private const val TYPE_VIDEO_COMMENT_MAIN_ITEM = 12
        private const val TYPE_NO_COMMENT = 13
        private const val TYPE_VIDEO_COMMENT_SUB_ITEM = 14
        private const val TYPE_LOCAL_MUSIC = 15
    }
}
