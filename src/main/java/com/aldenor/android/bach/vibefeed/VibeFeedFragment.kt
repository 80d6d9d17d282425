/*
 * Shows a pull-to-refresh, snapping list of vibe videos, with VibeFeedPresenter loading the data
 * and VibeFeedAdapter rendering and playing the items. Player events, VibeVideoEvent messages and
 * visibility callbacks flow into the adapter's playVideo and onVideoStatusChanged methods. The
 * adapter calls back through VibeFeedActionListener to log play, over, show, remove and click
 * events, and to open the share dialog. mPlayEvents links each play event to its later over event
 * so watch time can be computed. Event bus registration in onCreate is paired with unregistration
 * in onDestroy, and initView must run before anything that touches the lateinit views.
 */
package com.aldenor.android.bach.vibefeed

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.event.VibeVideoEvent
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.DataLogImpressionManager
import com.aldenor.android.bach.common.datalog.datalogevents.GroupClickEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.datalog.datalogevents.vibe.VideoOverEvent2
import com.aldenor.android.bach.common.datalog.datalogevents.vibe.VideoOverStatus
import com.aldenor.android.bach.common.datalog.datalogevents.vibe.VideoPlayAction
import com.aldenor.android.bach.common.datalog.datalogevents.vibe.VideoPlayEvent
import com.aldenor.android.bach.common.db.OwnerVibe
import com.aldenor.android.bach.common.event.PlayerEvent
import com.aldenor.android.bach.common.share.Platform
import com.aldenor.android.bach.common.share.ShareManager
import com.aldenor.android.bach.common.share.content.LinkContent
import com.aldenor.android.bach.common.services.ThreadPoolHolder
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.utils.ActivityTracker
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.AlertDialog2
import com.aldenor.android.bach.common.widget.ShareDialog
import com.aldenor.android.bach.feed.decoration.RefreshHeader
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.setting.SettingModel
import com.aldenor.android.bach.vibefeed.player.VibePlayer
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.Scene
import com.aldenor.android.common.router.SceneState
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ss.android.messagebus.Subscriber

class VibeFeedFragment : BaseFragment<VibeFeedPresenter>(PageRegistry.vibesPage), View.OnLayoutChangeListener, VibeFeedActionListener {

    private lateinit var mFeedRefreshHeader: RefreshHeader
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mLayoutManager: LinearLayoutManager
    private var mAdapter: VibeFeedAdapter? = null
    private var mFeedHelper: VibeVideoDownloader? = null
    /**
     * Last state seen by onScrollStateChanged, read back by onScrolled.
     */
    private var mScrollState: Int = 0
    private lateinit var mAppBarLayout: AppBarLayout
    private lateinit var mSettingModel: SettingModel
    /**
     * Stops a second mobile-data dialog from stacking on an open one; any button, cancel or
     * dismiss clears it.
     */
    private var mNetworkDialogShown: Boolean = false
    private lateinit var mPresenter: VibeFeedPresenter
    private var mInBackground: Boolean = false
    /**
     * Lazy, so the context is read on first use; that use must happen while attached to an
     * Activity, otherwise the non-null cast fails.
     */
    private val mShareManager: ShareManager by lazy { ShareManager.create(context as Activity) }

    /**
     * Keyed by vibe id; a later play of the same vibe overwrites the entry, so watch time counts
     * from the most recent play.
     */
    private val mPlayEvents = HashMap<String, VideoPlayEvent>()
    /**
     * Closing the share dialog calls startDownload on the helper, if the helper exists.
     */
    private val mDialogDismissCallback = object : ShareDialog.ShareCancelListener {
        override fun onCancel() {
            mFeedHelper?.startDownload()
        }
    }
    private lateinit var mErrView: LinearLayout
    private lateinit var mRefreshBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole lifetime, including while hidden, until onDestroy
        // unregisters.
        EventBusHelper.register(this)
        mSettingModel = SettingModel(AppUtil.context)
    }

    @Subscriber
    private fun onPlayerEvent(event: PlayerEvent) {
        // Whenever the player reports the playing state, the adapter is told its video is paused.
        if (event.playState == PlayerController.PlaybackState.PLAYBACK_STATE_PLAYING) {
            mAdapter?.onVideoStatusChanged(VideoOverStatus.Pause)
        }
    }

    @Subscriber
    fun refreshVideo(event: VibeVideoEvent) {
        // Events for other pages are ignored; isPause hides the current video, otherwise playback
        // resumes with the Show action.
        if (event.page == PageRegistry.vibesPage) {
            if (event.isPause) {
                mAdapter?.onVideoStatusChanged(VideoOverStatus.Hide)
            } else {
                mAdapter?.playVideo(VideoPlayAction.Show)
            }
        }
    }

    override fun onArgsReceived(args: Bundle, state: SceneState?) {
        super.onArgsReceived(args, state)

        // A null or empty vibe_id leaves the feed as it is. Otherwise the presenter gets the id
        // and refreshes with true, and the list jumps to the top. This relies on initView having
        // already set the views.
        val vibeId = args.getString("vibe_id")

        if (!TextUtils.isEmpty(vibeId)) {
            presenter.setCurrentVibeId(vibeId)
            presenter.refreshFeeds(true)
            mRecyclerView.scrollToPosition(0)
            mRefreshLayout.i()
        }
    }

    override fun createPresenter(context: Context): VibeFeedPresenter {
        return initPresenter(context)
    }

    override fun getLayoutId(): Int = R.layout.frag_vibe_feed

    /**
     * The downloader is built only when an activity is attached; otherwise mFeedHelper stays null
     * and every mFeedHelper call becomes a no-op. Passing mShareManager here triggers its lazy
     * creation.
     */
    protected fun initPresenter(context: Context): VibeFeedPresenter {
        mPresenter = VibeFeedPresenter(this)
        if (activity != null) {
            mFeedHelper = VibeVideoDownloader(
                activity as Activity,
                mShareManager,
                mPresenter,
                getEventLog())
        }
        return mPresenter
    }

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // One-shot: the listener removes itself on the first layout, so the adapter gets the
        // measured height once and later size changes are not reported.
        mRecyclerView.removeOnLayoutChangeListener(this)
        mAdapter?.setVisibleHeight(mRecyclerView.measuredHeight)
    }

    override fun initView(contentView: View, bundle: Bundle?) {
        mAppBarLayout = contentView.findViewById<View>(R.id.appbarLayout) as AppBarLayout
        mRecyclerView = contentView.findViewById<View>(R.id.rvList) as RecyclerView
        mRecyclerView.addOnLayoutChangeListener(this)
        // Snap helper keeps the list settling on item positions after a fling.
        val snapHelper = VibeFeedSnapHelper()
        snapHelper.attachToRecyclerView(mRecyclerView)

        mRefreshLayout = contentView.findViewById<View>(R.id.ptrFeedContainer) as SmartRefreshLayout
        val ivSearch = contentView.findViewById<View>(R.id.ivSearch) as ImageView

        val searchListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                navigate(R.id.navigation_search)
            }
        }

        mErrView = contentView.findViewById<View>(R.id.errView) as LinearLayout
        mRefreshBtn = contentView.findViewById<View>(R.id.refreshBtn) as Button

        mRefreshBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                scrollToTopOrRefresh(false)
            }
        })
        ivSearch.setOnClickListener(searchListener)
        // setupFeedList must run first, because scrollToTopOrRefresh casts the layout manager it
        // installs; with false the call always takes the else branch.
        setupFeedList()
        scrollToTopOrRefresh(false)
    }

    fun setErrorVisible(show: Boolean) {
        // Hiding writes GONE only when the view is currently visible.
        if (show) {
            mErrView.visibility = View.VISIBLE
        } else if (mErrView.visibility == View.VISIBLE) {
            mErrView.visibility = View.GONE
        }
    }

    private fun setupFeedList() {
        // Two listeners are registered through a(...): the first refreshes with true, the second
        // with false.
        mRefreshLayout.a(object : com.scwang.smartrefresh.layout.c.d {
            override fun a_(it: com.scwang.smartrefresh.layout.a.j) {
                presenter.refreshFeeds(true)
            }
        })
        mRefreshLayout.a(object : com.scwang.smartrefresh.layout.c.b {
            override fun a(refreshlayout: com.scwang.smartrefresh.layout.a.j) {
                presenter.refreshFeeds(false)
            }
        })
        // The header is built with the refresh layout as its parent and then attached to it.
        mFeedRefreshHeader = RefreshHeader(context!!, mRefreshLayout as ViewGroup)
        mRefreshLayout.a(mFeedRefreshHeader)

        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView.setLayoutManager(mLayoutManager)

        // The adapter gets this fragment as its action listener, which routes its callbacks to the
        // logging and sharing methods below.
        mAdapter = VibeFeedAdapter(mRecyclerView, sceneState, this)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, i: Int) {
                super.onScrollStateChanged(view, i)
                mAdapter?.setScrollState(i)
                mScrollState = i
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Report the idle state to the adapter again while scrolling
                if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    mAdapter?.setScrollState(mScrollState)
                }
            }
        })
        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size.
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.setAdapter(mAdapter)
    }

    fun finishRefreshAndLoad() {
        mRefreshLayout.g()
        mRefreshLayout.h()
    }

    fun showVibes(data: List<OwnerVibe>) {
        // An empty result is ignored, so the adapter keeps the items it already shows.
        if (data.isNotEmpty()) {
            mAdapter?.setData2(data)
        }
    }

    fun scrollToTopOrRefresh(triggerRefresh: Boolean = true) {
        val state = mRecyclerView.layoutManager
        // findFirstVisibleItemPosition returns NO_POSITION (-1) on an empty list, which also
        // counts as not 0.
        val firstPos = (state as LinearLayoutManager).findFirstVisibleItemPosition()
        // Example: triggerRefresh true and first visible item 25 jumps instantly to 10, expands
        // the app bar, then animates to 0, so at most ten items are smooth-scrolled. At position
        // 0, or when triggerRefresh is false, the else branch runs.
        if (firstPos != 0 && triggerRefresh) {
            if (firstPos > 10) {
                mRecyclerView.scrollToPosition(10)
            }
            mAppBarLayout.setExpanded(true, true)
            mRecyclerView.smoothScrollToPosition(0)
        } else {
            mRefreshLayout.i()
        }
    }

    fun setHeaderOffset(offset: Int) {
        // The offset is handed to the header's setResultCount.
        mFeedRefreshHeader.setResultCount(offset)
    }

    override fun onVideoOver(vibe: OwnerVibe, status: VideoOverStatus) {
        val param = presenter.buildLoadingDialog()
        val playEvent = mPlayEvents[vibe.vibeId]
        // Without a stored play event the span is 0. The stored entry is not removed, so a second
        // over event without a new play measures from the same start.
        val span = if (playEvent == null) 0L else System.currentTimeMillis() - playEvent.local_timestamp

        val event = VideoOverEvent2()
        event.group_id = vibe.vibeId
        event.group_type = GroupType.Vibe.label
        event.play_action_type = playEvent?.play_action_type ?: ""
        event.track_id = vibe.bgTrackId
        event.duration = span
        // Ratio of elapsed span to the video's duration, e.g. 12000 over 30000 gives 0.4; a
        // duration of 0 or less yields 0 to avoid dividing by zero.
        event.duration_pct = if (vibe.videoInfo.duration > 0) span / (vibe.videoInfo.duration * 1f) else 0f
        event.local_timestamp = System.currentTimeMillis()
        event.video_over_status = status.value
        event.track_id = vibe.bgTrackId
        // request_id comes from getFeedTarget on the object returned by buildLoadingDialog, as in
        // the other listener methods.
        event.request_id = param.getFeedTarget(vibe.vibeId)
        event.scene_name = Scene.Vibe.value
        getEventLog().logEvent(event)
    }

    override fun onVideoPlay(vibe: OwnerVibe, action: VideoPlayAction) {
        val adpDialog = presenter.buildLoadingDialog()
        val event = VideoPlayEvent()
        event.group_id = vibe.vibeId
        event.group_type = GroupType.Vibe.label
        event.play_action_type = action.value
        event.track_id = vibe.bgTrackId
        event.request_id = adpDialog.getFeedTarget(vibe.vibeId)

        // Stored before logging so a later onVideoOver for this vibe can find it.
        mPlayEvents[vibe.vibeId] = event

        getEventLog().logEvent(event)
    }

    override fun onVibeStateChanged(show: Boolean, id: String) {
        val adpDialog = presenter.buildLoadingDialog()
        val requestId = adpDialog.getFeedTarget(id)
        // show true logs a group show and calls removeVibe; false logs a group remove and calls
        // blockVibe, both with the feed's request id.
        if (show) {
            getEventLog().logGroupShow(id, GroupType.Vibe, requestId)
            adpDialog.removeVibe(id)
        } else {
            getEventLog().logGroupRemove(id, GroupType.Vibe, requestId)
            adpDialog.blockVibe(id)
        }
    }

    override fun onItemClick(vibe: OwnerVibe) {
        val adpDialog = presenter.buildLoadingDialog()
        val requestId = adpDialog.getFeedTarget(vibe.vibeId)
        val track = vibe.bgTrack
        // Nothing happens when the vibe has no background track.
        if (track != null) {
            val eventData = AudioEventData()
            eventData.from_group_id = vibe.vibeId
            eventData.group_id = track.getTrackId()
            eventData.from_group_type = GroupType.Vibe.label
            eventData.requestId = requestId
            eventData.scene_name = sceneState.scene.value
            track.setAudioEventData(eventData)
            // The track is inserted into the play queue, the player is pointed at the returned
            // index and started, and the play page opens before the click is logged.
            var index = PlayingQueueCache.insertTrack(track)
            PlayerController.setPlayIndex(index)
            PlayerController.play()
            this.navigate(R.id.navigation_play)
            val event = GroupClickEvent()
            event.group_id = track.getTrackId()
            event.group_type = GroupType.Track.label
            event.from_group_id = vibe.vibeId
            event.from_group_type = GroupType.Vibe.label
            event.request_id = requestId
            getEventLog().logEvent(event)
        }
    }

    override fun onItemDislike(vibe: OwnerVibe) {
        // The helper is given this vibe first, so its share and download actions target it.
        mFeedHelper?.setVideoItem(vibe)
        val onItemClickListener = object : ShareDialog.ShareSceneListener {
            override fun onShareSceneSelected(dialog: ShareDialog, position: Int) {
                dialog.dismiss()
                // Position 5 goes to the helper; any other position needs a non-empty shareUrl or
                // just shows a toast.
                if (position == 5) {
                    mFeedHelper?.onShareClicked()
                } else if (TextUtils.isEmpty(vibe.shareUrl)) {
                    ToastUtil.showMessageRes(R.string.alert_share_empty)
                } else {
                    val shareContent = LinkContent(Uri.parse(vibe.shareUrl))
                    // 0 maps to Facebook, 2 to CopyLink, and any other position, e.g. 1 or 3, to
                    // WhatsApp.
                    val shareType = when (position) {
                        0 -> Platform.Facebook
                        2 -> Platform.CopyLink
                        else -> Platform.WhatsApp
                    }
                    // The callback is set before share so the result is reported for this vibe.
                    mShareManager.setCallback(VibeShareCallback(vibe, presenter, getEventLog()))
                    mShareManager.share(shareContent, shareType)
                }
            }
        }
        // The dialog is only built while the fragment is attached to an activity.
        activity?.let {
            val builder = ShareDialog.Builder(it, 0)
            builder.setSceneListener(onItemClickListener)
            // The dialog's save item calls startDownload on the downloader.
            builder.setCloseListener(mDialogDismissCallback)
            builder.show()
        }
    }

    /**
     * Returns false and shows the dialog only when a network is up but none is non-mobile, the
     * play_on_mobile_network setting is off and SettingModel.flag is unset. Once flag is true,
     * later checks return true.
     */
    override fun shouldPlay(action: VideoPlayAction, index: Int): Boolean {
        // Mobile Network Reminder
        if (AppUtil.isNetworkAvailable() && !AppUtil.isNonMobileConnected()) {
            val setting = mSettingModel
            val playOnMobile = setting.getBoolean("play_on_mobile_network", false)
            if (!playOnMobile && !SettingModel.flag) {
                showMobileDataDialog(activity, action, index)
                return false
            }
        }
        return true
    }

    private fun showMobileDataDialog(activity: Activity?, action: VideoPlayAction, index: Int) {
        // Both buttons share this listener; only the positive one sets the flag and replays with
        // the same action and index.
        val dismissClickListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // Only the positive (continue) button starts playback; cancel just closes the
                // dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Play anyway
                    SettingModel.flag = true
                    // setStartPending is set before the adapter is asked to play.
                    PlayerController.setStartPending(true)
                    mAdapter?.playVideo(action, index)
                }
                dialog.dismiss()
                mNetworkDialogShown = false
            }
        }
        // Cancel and dismiss both clear the shown flag, so back-press or outside-touch closes also
        // allow a later dialog.
        val cancelListener = object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                mNetworkDialogShown = false
            }
        }
        val dismissChangeListener = object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                mNetworkDialogShown = false
            }
        }

        // Skipped when detached, when the activity is finishing, or while a dialog is already
        // open.
        if (activity != null && !mNetworkDialogShown && !activity.isFinishing) {
            val dialogBuilder = AlertDialog2.AlertDialogBuilder(activity)
            dialogBuilder.setMessage(R.string.common_network_reminder_for_playing_track)
            dialogBuilder.setPositiveButton(R.string.action_continue, dismissClickListener)
            dialogBuilder.setNegativeButton(R.string.action_cancel, dismissClickListener)
            dialogBuilder.setOnCancelListener(cancelListener)
            dialogBuilder.setOnDismissListener(dismissChangeListener)
            dialogBuilder.show()
            // Set after show, so the guard holds from then until one of the three listeners clears
            // it.
            mNetworkDialogShown = true
        }
    }

    override fun onVisibleStarted(source: Long) {
        super.onVisibleStarted(source)
        // The adapter's resumed flag is set before playback is requested.
        mAdapter?.setResumed(true)
        // An initialCount above 1 plays with the Show action; otherwise the Background action is
        // used.
        if (ActivityTracker.initialCount > 1) {
            // Page to page
            mAdapter?.playVideo(VideoPlayAction.Show)
        } else {
            // From background
            mAdapter?.playVideo(VideoPlayAction.Background)
        }
    }

    override fun onVisibleStopped(source: Long) {
        super.onVisibleStopped(source)
        mAdapter?.setResumed(false)
        // Mirrors onVisibleStarted: Hide for the first branch, Background for the other, which
        // also sets mInBackground.
        if (ActivityTracker.initialCount > 1) {
            // Page to page
            mAdapter?.onVideoStatusChanged(VideoOverStatus.Hide)
        } else {
            mAdapter?.onVideoStatusChanged(VideoOverStatus.Background)
            mInBackground = true
        }
        // The impression flush runs on the shared executor, off the calling thread.
        ThreadPoolHolder.getExecutor().submit(FlushDatalogTask)
        // Any pending share on the helper is cancelled when the page stops being visible.
        mFeedHelper?.cancelPendingShare()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper, the adapter's players and all VibePlayer instances, then
        // unregisters from the event bus that onCreate joined.
        mFeedHelper?.release()
        mInBackground = false
        mNetworkDialogShown = false
        mAdapter?.releaseAll()
        VibePlayer.releaseAll()
        EventBusHelper.unregister(this)
    }

    /**
     * A single stateless Runnable is reused for every flush.
     */
    private object FlushDatalogTask : Runnable {
        override fun run() {
            DataLogImpressionManager.flush()
        }
    }
}
