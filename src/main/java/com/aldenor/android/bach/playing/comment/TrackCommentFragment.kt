/*
 * Shows a track's comments as a scrolling list whose adapter, paging and posting are handled by
 * TrackCommentPresenter, while this fragment handles layout, clicks and dialogs. An "orgin"
 * argument picks one of two layouts. With it, a title bar and track details are shown and the
 * count is left out of the title. Without it, a roof view and a 100 dp top inset are used. Text
 * typed in the input dialog goes to presenter.postComment, and load-more requests go to
 * presenter.setSubmitting. The SlideHelper listener sets isSubmitting while its panel is shown,
 * and clears the draft and reply target when the panel hides.
 */
package com.aldenor.android.bach.playing.comment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.datalog.datalogevents.PageViewEvent
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.utils.MainHandler
import com.aldenor.android.bach.common.utils.SlideHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import android.support.v7.app.AlertDialog
import com.aldenor.android.bach.common.widget.AlertDialog2
import com.aldenor.android.bach.common.widget.CustomLoadMoreView as LoadMoreFooterView
import com.aldenor.android.bach.playing.comment.CommentInputDialog as TrackCommentDialog
import com.aldenor.android.common.AppUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.fragment_track_comment.*
import java.text.SimpleDateFormat
import java.util.Date

class TrackCommentFragment : BaseFragment<TrackCommentPresenter>(PageRegistry.playingCommentPage) {
    private var isLoadingMore = false
    private var slideHelper: SlideHelper? = null
    /**
     * True from when the slide panel is shown until it hides. The presenter can also change it
     * through setSubmitting.
     */
    private var isSubmitting = false
    /**
     * True only when the "orgin" argument is a non-empty string. It is read by initView,
     * updateCommentTitle and isFromOrigin.
     */
    private var hasOrigin = false

    // 编辑浮窗
    val trackCommentDialog: TrackCommentDialog by lazy {
        // Built on first use, so the first access must happen while the fragment has a context.
        // The callback passes the entered text straight to the presenter.
        TrackCommentDialog(this.context!!, { text: String ->
            presenter.postComment(text)
        })
    }

    val confirmDeletingDialog: AlertDialog by lazy {
        createConfirmDeletingDialog()
    }

    private val helperListener = object : SlideHelper.Listener {
        override fun onShown(position: Int) {
            isSubmitting = true
            // Scrolls to the presenter's target index. A negative index is ignored by
            // scrollToPosition.
            scrollToPosition(presenter.getTargetIndex())
        }

        override fun onHidden() {
            // Clears the dialog text and reply target before isSubmitting is reset.
            clearComment()
            isSubmitting = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Elvis binds tighter than the comparison, so this reads (length ?: 0) > 0. A missing or
        // empty argument gives false, and "x" gives true.
        hasOrigin = arguments?.getString("orgin")?.length ?: 0 > 0
    }

    override fun getLayoutId(): Int = R.layout.fragment_track_comment

    override fun shouldApplyBackground(): Boolean {
        return false
    }

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        if (hasOrigin) {
            rlTitle.visibility = View.VISIBLE
            commentRoof.visibility = View.INVISIBLE
            rlTrackInfo.visibility = View.VISIBLE
            // The origin layout gives the list and the edit area the same color, while the other
            // layout colors only the list.
            context?.resources?.getColor(R.color.color_set_c6)?.let {
                commentContent.setBackgroundColor(it)
                clEdit.setBackgroundColor(it)
            }
        } else {
            rlTitle.visibility = View.INVISIBLE
            commentRoof.visibility = View.VISIBLE
            rlTrackInfo.visibility = View.INVISIBLE
            context?.resources?.getColor(R.color.immersion_layout_bg)?.let {
                commentContent.setBackgroundColor(it)
            }
            trackCommentRoot.setPadding(0, AppUtil.dpToPx(100f), 0, 0);
        }

        commentContent.layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)

        // The listener added here is removed again in onDestroy.
        slideHelper = SlideHelper(trackCommentRoot, context!!).apply {
            addListener(helperListener)
        }

        tvComment?.setOnClickListener {
            // When offline, a tap only shows a toast. The input dialog opens only when the network
            // is available.
            if (!AppUtil.isNetworkAvailable()) {
                ToastUtil.showMessageRes(R.string.no_network_line)
            } else {
                trackCommentDialog.show()
            }
        }
        // Tapping the root, the close icon or the back icon all navigate up.
        trackCommentRoot.setOnClickListener {
            onBackPressedClose()
        }

        ivClose.setOnClickListener {
            onBackPressedClose()
        }
        ivBack.setOnClickListener {
            onBackPressedClose()
        }
        commentContent.adapter = presenter.trackCommentAdapter
        setupLoadMore()
        // Passes false at setup, while later load-more requests pass true.
        presenter.setSubmitting(false)
    }

    override fun createPresenter(context: Context): TrackCommentPresenter {
        return TrackCommentPresenter(this)
    }


    private fun createConfirmDeletingDialog(): AlertDialog {
        val builder = AlertDialog2.AlertDialogBuilder(context!!)
        builder.setMessage(R.string.comment_message_delete_comment)
        // One listener serves both buttons. Every tap cancels the dialog, and only the positive
        // button submits the draft.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            dialog.cancel()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                presenter.submitDraftComment()
            }
        }
        builder.setNegativeButton(R.string.no, listener)
        builder.setPositiveButton(R.string.yes, listener)
        return builder.create()
    }

    fun clearComment() {
        trackCommentDialog.resetAndDismiss()
        presenter.setReplyTarget(null)
    }

    private fun setupLoadMore() {
        presenter.trackCommentAdapter.setEnableLoadMore(true)
        presenter.trackCommentAdapter.setLoadMoreView(LoadMoreFooterView())
        presenter.trackCommentAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Every load-more request asks for the next page.
                isLoadingMore = true
                presenter.setSubmitting(isLoadingMore)
            }
        }, commentContent)
    }

    fun updateCommentTitle(totalCount: Int) {
        var title = getString(R.string.comment_title_text)
        if (!hasOrigin) {
            if (totalCount > 0) {
                // For example, 12 comments give "title (12)". A count of zero, or the origin
                // layout, leaves the plain title.
                title = "$title ($totalCount)"
            }
        }
        tvCommentCount.text = title
    }

    override fun onStart() {
        super.onStart()
        presenter.updateTimestamp()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onVisibleStopped(duration: Long) {
        super.onVisibleStopped(duration)
        // Drops any typed input once the page stops being visible, then logs the playing event and
        // a page hide event.
        trackCommentDialog.clearInput()
        presenter.logPlayingEvent()
        getEventLog().logEvent(PageViewEvent(PageViewEvent.Stage.hide))
    }

    fun scrollToPosition(position: Int) {
        position.let {
            // This return exits scrollToPosition itself, not just the let block.
            if (position < 0) return
            // Runs 200 ms later and does nothing if the fragment is no longer added by then. An
            // offset of 0 puts the item at the list's top edge.
            MainHandler.postDelayed({
                if (isNotAdded()) return@postDelayed
                (commentContent?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
            }, 200)
        }
    }

    override fun onDestroy() {
        // Releases the helper first, then detaches the listener added in initView.
        slideHelper?.release()
        slideHelper?.removeListener(helperListener)
        super.onDestroy()
    }

    fun setCommentEnabled(enable: Boolean) {
        // Only acts while tvComment exists, and the dialog's input follows the same flag.
        tvComment?.let {
            it.isClickable = enable
            trackCommentDialog.setInputEnabled(enable)
        }
    }

    fun bindTrackInfo(trackInfo: TrackInfo) {
        val albumInfo = trackInfo.album
        ivCover?.setUrl(albumInfo.urlPic.getImgUrl())
        tvTrackName?.text = trackInfo.name
        tvArtist?.text =
            trackInfo.getAllArtistName(",")
        ivGuss?.setBlurEnable(8)
        ivGuss?.setUrl(albumInfo.urlPic.getImgUrl())
        // A publish time of zero hides the date field.
        if (trackInfo.timePublished == 0L) {
            tvCreateTime?.visibility = View.INVISIBLE
        } else {
            // timePublished is in seconds, so it is multiplied by 1000 for Date. For example, 1500
            // becomes 1,500,000 ms, which is then shown as month-day-year.
            tvCreateTime?.text =
                SimpleDateFormat("MM-dd-yyyy").format(Date(trackInfo.timePublished * 1000L))
        }
    }

    private fun onBackPressedClose() = navigateUp()

    fun isFromOrigin(): Boolean {
        return hasOrigin
    }

    fun setSubmitting(value: Boolean) {
        isSubmitting = value
    }
}
