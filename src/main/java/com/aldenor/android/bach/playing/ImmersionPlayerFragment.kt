/*
 * Drives a full-screen player screen built on a vertical pager of three layouts, in which the
 * middle page always shows the current track. A swipe to the page above or below asks the
 * presenter for the previous or next track, then snaps the pager back to the middle. A right-side
 * drawer hosts the related-content fragment. Horizontal drags in the bottom quarter, while the top
 * and bottom bars are hidden, turn into a seek gesture with a time readout. Click callbacks from
 * the middle layout open share sheets, lyric card or lyric video pages, playlist and download
 * pickers, and lyric feedback dialogs. A navigator listener switches lyric mode and decides
 * whether the finished exit animation pops the page.
 */
package com.aldenor.android.bach.playing

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import androidx.navigation.Navigator
import androidx.navigation.NavHost
import com.aldenor.android.bach.app.navigation.FragmentNavigator
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.MainActivity
import com.aldenor.android.bach.app.config.GuideConfig
import com.aldenor.android.bach.common.PageRegistry as Pages
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.datalog.datalogevents.PageViewEvent
import com.aldenor.android.bach.common.datalog.datalogevents.GroupShareEvent as ShareEvent
import com.aldenor.android.bach.common.db.ArtistEntity as Artist
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.share.ClipboardSharer
import com.aldenor.android.bach.common.share.ShareListener
import com.aldenor.android.bach.common.share.ShareManager
import com.aldenor.android.bach.common.share.content.LinkContent
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.MainHandler
import com.aldenor.android.bach.common.utils.TimeFormatter
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.BottomActionDialog as ActionSheetDialog
import com.aldenor.android.bach.common.widget.ArtistPickerDialog as ArtistPicker
import com.aldenor.android.bach.common.widget.AlertDialog2
import com.aldenor.android.bach.common.widget.InterceptableConstrainLayout
import com.aldenor.android.bach.device.widget.TrackQualityPicker
import com.aldenor.android.bach.playing.adapter.ImmersionPagerAdapter
import com.aldenor.android.bach.playing.event.PlayingEvent
import com.aldenor.android.bach.playing.lyricfeedback.LyricFeedDialog as LyricFeedbackDialog
import com.aldenor.android.bach.playing.related.RelatedFragment
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.playing.widget.ImmersionPlayerLayout
import com.aldenor.android.bach.share.lyricsvideo.LyricsVideoLoader
import com.aldenor.android.bach.tastebuilder.TasteBuilderActivity
import com.aldenor.android.bach.track.TrackMenuActionHandler
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.bach.videoeditor.VideoEditor
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.bytedance.common.utility.f
import fr.castorflex.android.verticalviewpager.VerticalViewPager
import java.util.ArrayList
import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

class ImmersionPlayerFragment : BaseFragment<ImmersionPlayerPresenter>(Pages.playingPage, false),
    ArtistPicker.ArtistSelectListener {
    /**
     * While true, onPageVisible returns early; the player guide sets it for as long as it is on
     * screen.
     */
    private var isPlayLocked: Boolean = false
    /**
     * Set on the first call to onPageVisible that gets past its guards; nothing here clears it, so
     * later calls return early.
     */
    private var isPlayAnimationStarted: Boolean = false
    /**
     * Read from the EXTRA_IMMERSION_RECOMMEND argument in onCreate; when true, the enter animation
     * shows the top tip before the guide.
     */
    private var isRecommend = false
    private var gestureDetector: GestureDetector? = null
    private var guide: PlayerGuideView? = null
    private var lyricsVideoShare: LyricsVideoLoader? = null
    private var loadingDialog: ActionSheetDialog? = null
    private val pageName: String = "Immersion"

    /**
     * Built by createTrackMenu on first access, which happens in onMoreClicked, so context must be
     * attached by then.
     */
    private val moreOptionsDialog: ImmersivePlayerMoreDialog by lazy {
        createTrackMenu()
    }
    /**
     * Created on first use, when track info is clicked; this fragment receives the chosen artist
     * through onArtistSelected.
     */
    private val artistPicker: ArtistPicker by lazy {
        ArtistPicker(context!!, this, true)
    }
    lateinit var rvPlayerList: VerticalViewPager
    private lateinit var adapter: ImmersionPagerAdapter
    private lateinit var mask: View
    private lateinit var topTipsView: ViewStub
    private var toastBackground: View? = null
    private lateinit var iclRootView: InterceptableConstrainLayout
    private lateinit var tvTime: TextView
    private lateinit var drawerLayout: GuideInterceptDrawerLayout
    private lateinit var flRelatedContent: FrameLayout
    /**
     * Created in onInitData; showMoreOptions dereferences it with !!, so sharing must not run
     * before initView.
     */
    private var shareManager: ShareManager? = null
    /**
     * Set by onScroll when a gesture is not a seek, so the same gesture cannot become a seek
     * later; cleared on ACTION_UP or ACTION_CANCEL.
     */
    private var isInteracting = false
    /**
     * True from the moment onScroll recognises a horizontal drag in the bottom quarter until the
     * finger lifts; the mask and time label are shown for that span.
     */
    private var isTouchSeeking = false
    private lateinit var currentLayout: ImmersionPlayerLayout
    private var screenHeight = 0
    /**
     * Touches below this y value count as the bottom quarter; for example, a 1920 px tall screen
     * gives 1920 * 3 / 4 = 1440.
     */
    private var threeQuarterHeight = 0
    private var viewModel: PlayingViewModel? = null

    @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    override fun createPresenter(context: Context): ImmersionPlayerPresenter {
        return ImmersionPlayerPresenter(this, context)
    }

    override fun shouldApplyBackground(): Boolean = false

    /**
     * Reads arguments, marks the related fragment hidden before the drawer has ever opened, and
     * subscribes to view-model errors for as long as this fragment lives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isRecommend = it.getBoolean("EXTRA_IMMERSION_RECOMMEND", false)
        }
        // The related fragment starts out treated as hidden; onDrawerOpened and onDrawerClosed
        // flip this later.
        relatedFragment.onHiddenChanged(true)

        // The view model is scoped to this fragment, so collect and uncollect calls from
        // onCollectAnimationEnd report their failures back here.
        viewModel = ViewModelProviders.of(this).get(PlayingViewModel::class.java)
        // 收藏失败时提示
        viewModel?.errorType?.observe(this,
            object : Observer<PlayingViewModel.ErrorType> {
                override fun onChanged(@Nullable errorType: PlayingViewModel.ErrorType?) {
                    // Other error types are ignored by this observer.
                    if (errorType == PlayingViewModel.ErrorType.COLLECT_FAILED) {
                        ToastUtil.showMessageRes(R.string.collect_failed)
                    }
                }

            })
    }

    override fun getLayoutId(): Int =
        R.layout.immersion_player_activity

    @Suppress("NAME_SHADOWING")
    private fun onInitView(view: View) {
        flRelatedContent = view.findViewById(R.id.flRelatedContent)
        mask = view.findViewById(R.id.mask)
        iclRootView = view.findViewById(R.id.iclRootView)
        tvTime = view.findViewById(R.id.tvTime)
        rvPlayerList = view.findViewById(R.id.rvPlayerList)
        initGestures()
        adapter = presenter.adapter
        // Index 1 is the middle page of the three-page pager, the one recentered after every track
        // switch, so all player callbacks are bound to it.
        currentLayout = adapter.layouts[1]
        guide = PlayerGuideView(view, activity!!, currentLayout)
        // The exit animation is bounded by the host activity's bottom bar: the layout may not go
        // above that y value, and its bottom stops one player-bar height below it.
        var hideY = (activity as MainActivity).bottomBarY
        currentLayout.maxTop = hideY
        // playerBar height
        currentLayout.minBottom = hideY + resources.getDimension(R.dimen.player_bar_height)
        currentLayout.onAnimationEndListener = object : ImmersionPlayerLayout.AnimationEndListener {
            override fun onExitFinished() {
                // Only leaving the player itself closes it; after another tab was navigated to, it stays below.
                if (isNeedless) closePage()
            }

            // Without the recommend flag or the taste-builder flag the guide is posted right away
            // and the drawer listener is attached only when the guide ends; otherwise a top tip is
            // shown for five seconds before the guide.
            override fun onEnterFinished() {
                if (!isRecommend && !TasteBuilderActivity.isFromTasteBuilder()) {
                    postRunnable(showGuideRunnable)
                } else {
                    // The tip is inflated from a ViewStub the first time this branch runs.
                    topTipsView = view.findViewById(R.id.topTips)
                    toastBackground = topTipsView.inflate()?.findViewById(R.id.rlToastBackground)
                    toastBackground?.run {
                        visibility = View.VISIBLE

                        // Coming from the taste builder, the flag is cleared first so the hint
                        // shows only once, and the hint text includes the size of the playing
                        // list.
                        val defaultText = if (TasteBuilderActivity.isFromTasteBuilder()) run {
                            TasteBuilderActivity.setFromTasteBuilder(false)
                            resources.getString(R.string.immersion_launch_taste_builder_recommend_hint,
                                PlayerController.instance.playingList().size)
                        }
                        else {
                            resources.getString(R.string.immersion_launch_recommend_hint)
                        }

                        findViewById<TextView>(R.id.tvToastContent)?.text =defaultText
                    }
                    // The tip hides and the guide appears after the same 5000 ms delay, so the
                    // guide never overlaps the tip.
                    postRunnableDelayed(Runnable {
                        toastBackground?.visibility = View.INVISIBLE
                    }, 5000)
                    postRunnableDelayed(showGuideRunnable, 5000L)
                    // This branch attaches the drawer listener immediately, since the guide
                    // callback attaches it only after the guide ends.
                    resetDrawerListener()
                }
            }
        }
        // The adapter comes from the presenter, and its middle layout was captured above as
        // currentLayout.
        rvPlayerList.adapter = adapter
        rvPlayerList.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            private var lastOffsetPixels: Int = 0

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Any real offset means the user has already swiped once, so the swipe hint is
                // marked as no longer needed.
                if (positionOffsetPixels > 0 && GuideConfig.isChangeSongShown()) {
                    GuideConfig.setChangeSongShown(false)
                }

                // 判断滑动的方向是否为向上
                if (currentPage == 1 && position == 0 && lastOffsetPixels == 0 && positionOffsetPixels != 0) {
                }
                if (currentPage == 1 && position == 1 && lastOffsetPixels == 0 && positionOffsetPixels != 0) {
                }
                // The offset of each callback is kept for comparison with the next one.
                lastOffsetPixels = positionOffsetPixels
            }

            // Any page change cancels a pending lyrics-video load so its callback cannot navigate
            // for the wrong track.
            override fun onPageSelected(position: Int) {
                currentPage = position
                lyricsVideoShare?.cancel()
            }

            // The track switch waits for the settled state so that a swipe dragged back before
            // release does not change tracks.
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // 上一首 || 下一首 切换完成
                    if (currentPage != 1) {
                        // 上一首
                        if (currentPage == 0) presenter.playPreviousTrack()
                        else
                            // 下一首
                            presenter.playNextTrack()
                        // Snapping back to 1 without animation keeps a page available in both
                        // directions; for example, settling on page 2 plays the next track, and
                        // the pager jumps back to page 1, whose layout is currentLayout.
                        rvPlayerList.setCurrentItem(1, false)
                    }
                }
            }
        })
        // bindViews needs currentLayout, so it runs after the layout is chosen and configured
        // above.
        bindViews()
        // drawerLayout is assigned here, so resetDrawerListener, applyEdgeSize and closeDrawer
        // work only after onInitView has run.
        drawerLayout = view.findViewById(R.id.drawerLayout)
        resetRelated()
    }

    /**
     * Removing before adding means the guide-end path and the tip path together leave exactly one
     * registration.
     */
    private fun resetDrawerListener() {
        drawerLayout.removeDrawerListener(drawerListener)
        drawerLayout.addDrawerListener(drawerListener)
    }

    /**
     * The guide blocks the exit path and drawer touches while on screen, then frees both and
     * attaches the drawer listener when it ends.
     */
    private var showGuideRunnable = Runnable {
        guide?.show(
            object : PlayerGuideView.GuideCallback {
                override fun onGuideStart() {
                    isPlayLocked = true
                    drawerLayout.guideIntercept = true
                }

                override fun onGuideEnd() {
                    drawerLayout.guideIntercept = false
                    isPlayLocked = false
                    resetDrawerListener()
                }
            })
    }

    /**
     * Replaces the drawer content with the single relatedFragment instance, passing the current
     * sceneState as its from_page argument.
     */
    private fun resetRelated() {
        val ft = childFragmentManager.beginTransaction()
        val bundle = Bundle()
        bundle.putParcelable("from_page", sceneState)
        relatedFragment.setArguments(bundle)
        ft.replace(R.id.flRelatedContent, relatedFragment)
        ft.commit()
    }

    /**
     * Widens the zone along the right edge where a drag can start opening the drawer, by reading
     * the ViewDragHelper behind DrawerLayout's right dragger through reflection and writing its
     * edge size. The field lookup starts from the superclass of the runtime class. With edgeSize =
     * 1080 and ratio 0.5 the zone becomes 540 px. Any reflection failure is caught and only
     * logged, leaving the default edge.
     */
    private fun applyEdgeSize(ratio: Float) {
        try {
            var field = drawerLayout.javaClass.superclass.getDeclaredField("mRightDragger")
            field.isAccessible = true
            var vdh = field.get(drawerLayout) as android.support.v4.widget.ViewDragHelper
            var edgeSize = vdh.javaClass.getDeclaredField("mEdgeSize")
            edgeSize.isAccessible = true
            edgeSize.getInt(vdh)
            edgeSize.setInt(vdh, (this.edgeSize * ratio).toInt())
        } catch (e: Exception) {
            f.c(pageName, "set DrawerLayout touch edge error")
        }
    }

    override fun initView(contentView: View, @Nullable bundle: Bundle?) {
        onInitView(contentView)
        onInitData(contentView)
        // An empty playing list leaves nothing to show, so the page pops itself right after the
        // views are set up.
        if (PlayerController.instance.playingList().isEmpty()) {
            closePage()
        } else {
            // Starts on the middle page so swipes in both directions are possible.
            rvPlayerList.setCurrentItem(1, false)
            presenter.onCurrentTrackChanged()
            val screenSize: DisplayMetrics = resources.displayMetrics
            // edgeSize becomes the screen width, which is also the pixel span the seek gesture
            // maps the whole track onto.
            threeQuarterHeight = screenSize.heightPixels * 3 / 4
            edgeSize = screenSize.widthPixels
            screenHeight = screenSize.heightPixels
            // Must run after edgeSize is set above; before that it still holds its default of 10.
            applyEdgeSize(0.5f)
            // The related fragment's back action closes the drawer rather than leaving the page.
            relatedFragment.listener = object : RelatedFragment.Listener {
                override fun onBack() {
                    closeDrawer()
                }
            }
        }
    }

    fun setLyric(lyric: String, @Nullable related: Track?) {
        currentLayout.updateLyric(lyric, related)
    }

    /**
     * The share manager sends its results to shareListener; onActivityResult forwards activity
     * results to it.
     */
    private fun onInitData(contentView: View) {
        shareManager = ShareManager.create(this)
        shareManager?.let {
            it.setCallback(shareListener)
        }
    }

    /**
     * Lets other code check whether a seek drag is in progress.
     */
    fun isTouchSeeking() = isTouchSeeking

    /** Before the view is set up there is nothing to animate: the view setup closes an empty page. */
    fun startPlayAnimation() {
        if (::currentLayout.isInitialized) onPageVisible()
    }

    /** Leaves the play tab, back to the page it was opened over. */
    private fun closePage() {
        (activity as? NavHost)?.navController?.popBackStack()
    }

    /**
     * Starts the exit animation at most once: it returns if the layout is already animating, a
     * guide holds the lock, or the exit has already begun. It flags the layout to animate, asks
     * the presenter to suspend playback, and leaves lyric mode; when the animation ends,
     * onExitFinished pops the page only if isNeedless is still true.
     */
    fun onPageVisible() {
        if (currentLayout.animating
            || isPlayLocked
            || isPlayAnimationStarted) {
            return
        }
        isPlayAnimationStarted = true
        if (!currentLayout.animating) {
            currentLayout.needPlayAnimation = true
            presenter.suspendPlayback()
            currentLayout.exitLyricMode()
        }
    }

    /**
     * Back is always consumed here: an open drawer closes first, and only after that does back
     * start the exit animation.
     */
    override fun onBackPressed(): Boolean {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT)
        } else {
            onPageVisible()
        }
        return true
    }

    /**
     * Opens a lyric card, lyric video or lyric type page for the current track, with the sentence
     * at index i preselected. A missing lyric or one with no sentences only shows a toast. When
     * the video editor is unavailable every request goes to the lyric card page, whatever destId
     * was asked for. A video request first loads the track's video and navigates only once it has
     * a file.
     */
    private fun openLyricsPageAt(i: Int, position: String, destId: Int) {
        val lyric = currentLayout.lyric
        if (lyric == null) {
            ToastUtil.showMessageRes(R.string.no_lyrics)
        } else if (lyric.sentences.isEmpty()) {
            ToastUtil.showMessageRes(R.string.no_lyrics)
        } else {
            PlayerController.instance.currentTrack()?.let { track ->
                val lyrics = lyric.sentences.map { it.getContent() }
                val bundle = Bundle()
                bundle.putString("track_id", track.getTrackId())
                bundle.putString("vid", track.getVid())
                bundle.putString("track_name", track.getName())
                bundle.putString("EXTRA_ARTIST", track.getAllArtistName())
                bundle.putStringArrayList("lyrics", ArrayList(lyrics))
                bundle.putParcelableArrayList(
                    "lyrics_sentences",
                    lyric.sentences
                )
                bundle.putString("position", position)
                bundle.putInt("selected_index", i)
                bundle.putSerializable("audio_event_data", track.getAudioEventData())

                // The bundle is built once and shared by every branch below; the video branch adds
                // vid_file to it before navigating.
                if (!VideoEditor.isAvailable()) {
                    navigate(R.id.action_to_lyrics_card, bundle)
                } else {
                    if (destId == R.id.action_to_lyrics_video) { //歌词视频
                        val activity: Activity? = activity
                        if (activity == null) return
                        // Only one video load runs at a time; a new request cancels the previous
                        // one.
                        lyricsVideoShare?.cancel()
                        lyricsVideoShare = LyricsVideoLoader(activity, track.getVid(),
                            track.getTrackId(),
                            object : LyricsVideoLoader.Callback {
                                override fun onResult(@Nullable media: Media?,
                                    errorCode: ErrorCode) {
                                    // loadingDialog is the share sheet kept by showMoreOptions;
                                    // the video entry leaves it open, so it is dismissed here once
                                    // the load finishes either way.
                                    loadingDialog?.dismiss()
                                    val file =
                                        media?.file
                                    // Navigation needs both a success code and a media file;
                                    // otherwise the error message is shown as a toast.
                                    if (errorCode == ErrorCode.success() && file != null) {
                                        bundle.putString("vid_file", file.path)
                                        navigate(destId, bundle)
                                    } else {
                                        ToastUtil.showMessage(errorCode.message)
                                    }
                                }
                            })
                        lyricsVideoShare?.start()
                    } else {
                        navigate(destId, bundle)
                    }
                }
            }
        }
    }

    /**
     * Opens the track menu on its Choose page, with the signed-in user's playlists so the track
     * can be added to one; deletion is hidden.
     */
    private fun showTrackMenu(track: Track) {
        val trackBI =
            TrackMenuActionHandler(
                activity!!, sceneState, getEventLog())
        TrackMenuDialog.Builder(context!!, true).apply {
            setTrack(track)
            val user = AccountManager.getUserData()
            setPlaylists(user.playlists, user.id)
            setShowDelete(false)
            setListener(trackBI)
            setSceneState(sceneState)
            setPage(TrackMenuDialog.Page.Choose)
        }.show()
    }

    /**
     * The feedback dialog can either copy the add-lyric link or send the chosen feedback type to
     * the presenter with code 1.
     */
    private fun showFeedback() {
        LyricFeedbackDialog(
            context!!,
            object : LyricFeedbackDialog.Listener {
                override fun onAddLyric() {
                    shareLyricUrl()
                }

                override fun onFeedSelected(@NotNull feedType: String) {
                    presenter.sendFeedback(feedType, 1)
                    ToastUtil.showMessageRes(R.string.lyric_feedback_success)
                }
            })
            .show()
    }

    /**
     * One instance serves the whole fragment's life: resetRelated places it in the drawer, and the
     * drawer listener toggles its hidden state.
     */
    val relatedFragment = RelatedFragment()
    /**
     * Activity results go on to the share manager so share flows that return through an activity
     * can finish.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, @Nullable data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareManager?.dispatchActivityResult(requestCode, resultCode, data)
    }

    /**
     * Copies the add-lyric page link to the clipboard and confirms with a toast.
     */
    private fun shareLyricUrl() {
        ClipboardSharer(this)
            .share(LinkContent(Uri.parse("https://www.music-app.example/#/lyrics/top")))
        ToastUtil.showMessageRes(R.string.copy_add_lyric_url)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initGestures() {
        // Only onScroll does work. It returns true when it starts a seek, and that result becomes
        // the intercept result below.
        gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onShowPress(@Nullable e: MotionEvent?) {

            }

            override fun onSingleTapUp(@Nullable e: MotionEvent?): Boolean {
                return false
            }

            override fun onDown(@Nullable e: MotionEvent?): Boolean {
                return false
            }

            override fun onFling(
                @Nullable e1: MotionEvent?,
                @Nullable e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                return false
            }

            override fun onScroll(
                @Nullable e1: MotionEvent?,
                @NotNull e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                // A seek starts only if the movement is more horizontal than vertical, longer than
                // the system touch slop, the gesture was not already marked as another
                // interaction, the bars are hidden, and the finger is below threeQuarterHeight.
                if (Math.abs(distanceX) > Math.abs(distanceY)
                    && Math.abs(distanceX) > ViewConfiguration.get(context).scaledTouchSlop
                    && !isInteracting
                    && currentLayout.topbottomHide
                    && e2.y > threeQuarterHeight) {
                    isTouchSeeking = true
                    mask.visibility = View.VISIBLE
                    tvTime.visibility = View.VISIBLE
                    return true
                }
                // A gesture that does not start a seek on its first scroll is marked as
                // interacting, so it cannot turn into a seek later.
                if (!isTouchSeeking) {
                    isInteracting = true
                }
                return false
            }

            override fun onLongPress(@Nullable e: MotionEvent?) {

            }
        })
        // Runs every event through the gesture detector, and decides per event whether the parent
        // DrawerLayout may take the touch.
        iclRootView.onInterceptTouchEventListener = (object : InterceptableConstrainLayout.OnInterceptTouchListener {
            private var startX: Float = 0.toFloat()
            private var startY: Float = 0.toFloat()

            override fun onIntercept(@NotNull ev: MotionEvent): Boolean {
                val used = gestureDetector?.onTouchEvent(ev)
                when (ev.action) {
                    MotionEvent.ACTION_MOVE -> {
                        val eventX = ev.x
                        val eventY = ev.y
                        if (Math.abs(startX - eventX) < Math.abs(startY - eventY)) {
                            // 如果是纵向滑动
                            // 请求父View(DrawerLayout)不要拦截滑动事件
                            iclRootView.parent.requestDisallowInterceptTouchEvent(true)
                        } else {
                            // 如果是横向滑动
                            if (currentLayout.topbottomHide && ev.y > threeQuarterHeight) {
                                // With bars hidden, horizontal drags in the bottom quarter belong
                                // to seeking, so the drawer is kept out.
                                iclRootView.parent.requestDisallowInterceptTouchEvent(true)
                            } else if (!currentLayout.topbottomHide
                                && ev.y > currentLayout.bottomAreaHeight
                            ) {
                                // With bars shown, horizontal drags below the bottom area height
                                // stay with the player; everywhere else the drawer may intercept
                                // and open.
                                iclRootView.parent.requestDisallowInterceptTouchEvent(true)
                            } else
                                iclRootView.parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                    MotionEvent.ACTION_DOWN -> {
                        startX = ev.x
                        startY = ev.y
                        // Each gesture starts with the parent blocked, until the first move shows
                        // its direction.
                        iclRootView.parent.requestDisallowInterceptTouchEvent(true)
                    }
                    // The gesture's flags and the seek overlay are reset here as well as in the
                    // touch listener, covering gestures that were never intercepted.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        isInteracting = false
                        isTouchSeeking = false
                        tvTime.visibility = View.GONE
                        mask.visibility = View.GONE
                    }
                    else -> {
                    }
                }
                // A null detector counts as not intercepting.
                return used ?: false
            }
        })
        // Receives the seek gesture once it has been intercepted. It moves a position in
        // milliseconds with each horizontal move and applies it as a ratio only when the finger
        // lifts.
        iclRootView.onTouchEventListener = (object : InterceptableConstrainLayout.OnTouchListener {
            private var downX: Float = 0.toFloat()
            // Int.MIN_VALUE marks that no seek is in progress; the first event fills in the
            // current position and duration.
            private var seekStart: Int = Int.MIN_VALUE
            private var seekEnd: Int = Int.MIN_VALUE // 单位毫秒

            override fun onTouch(@NotNull event: MotionEvent): Boolean {
                if (seekStart == Int.MIN_VALUE) {
                    seekStart = PlayerController.instance.position()
                    seekEnd = PlayerController.instance.duration()
                }
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.x
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Duration zero yields ratio 0 instead of dividing by zero; for example, a
                        // position of 120000 ms in a 240000 ms track gives 0.5.
                        val seekRatio = if (seekEnd == 0) 0f else seekStart.toFloat() / seekEnd
                        PlayerController.instance.setProgressRatio(seekRatio)
                        isInteracting = false
                        isTouchSeeking = false
                        seekStart = Int.MIN_VALUE
                        seekEnd = Int.MIN_VALUE
                        downX = 0f
                        tvTime.visibility = View.GONE
                        mask.visibility = View.GONE
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val eventX = event.x
                        // A zero downX means no ACTION_DOWN reached this listener, so the first
                        // move becomes the reference point.
                        if (downX == 0f) {
                            downX = eventX
                        }
                        // distanceX is measured from the previous move, not from the gesture
                        // start, since downX is updated on every move.
                        val distanceX = eventX - downX
                        downX = eventX
                        // A jump of more than 500 px to the right in one move is ignored.
                        if (distanceX > 500) {
                            return true
                        } else {
                            val realSeekEnd = PlayerController.instance.duration()
                            val seekEndFormatTime = formatTime(realSeekEnd)
                            // Milliseconds per pixel, using integer division, so the full screen
                            // width covers the whole track: 240000 ms over 1080 px gives 222 ms
                            // per pixel, and a 10 px move adds 2220 ms. A track shorter than the
                            // screen width in pixels gives 0, and then the position does not move.
                            val singleDivisionHeight = realSeekEnd / edgeSize
                            // The new position is clamped to the range from 0 to the duration.
                            var final = (seekStart + distanceX * singleDivisionHeight).toInt()
                            if (final < 0) final = 0
                            if (final > realSeekEnd) final = realSeekEnd
                            // The forward or backward background is chosen only when the move
                            // spans at least one pixel's worth of time.
                            if (singleDivisionHeight > 0 && realSeekEnd != 0 && Math.abs(final / singleDivisionHeight - seekStart / singleDivisionHeight) >= 1) {
                                if (final > seekStart) {
                                    tvTime.setBackgroundResource(R.drawable.immersion_seek_bg)
                                } else {
                                    tvTime.setBackgroundResource(R.drawable.immersion_seek_reverse)
                                }
                            }
                            seekStart = final
                            tvTime.text =
                                "${formatTime(seekStart)} / $seekEndFormatTime"
                            tvTime.invalidate()
                        }
                    }
                }
                return true
            }
        })
    }

    /**
     * Positions over one hour, or negative ones, show as 00:00 because the format has only minutes
     * and seconds.
     */
    private fun formatTime(time: Int): String {
        var ms = time
        if (ms > 3_600_000 || ms < 0) ms = 0
        val str = TimeFormatter.formatTime(ms.toLong(), "mm:ss")
        return str
    }

    fun closeDrawer() {
        drawerLayout.closeDrawer(Gravity.RIGHT)
    }

    /**
     * A null artist is ignored. Before logging the click, sceneState is pointed at the current
     * track so the event records the track as the source group.
     */
    override fun onArtistSelected(@Nullable artist: Artist?) {
        artist ?: return
        PlayerController.instance.currentTrack()?.let {
            sceneState.groupId = it.getTrackId()
            sceneState.groupType = GroupType.Track
        }
        getEventLog().onGroupClickWithAudioEventData(artist.id, GroupType.Artist,
            PlayerController.instance.currentTrack()?.getAudioEventData(),
            PageType.Playing.label)
        val bundle = Bundle()
        bundle.putString("artist_id", artist.id)
        navigate(
            R.id.action_to_artist,
            bundle)
    }

    /**
     * Cancels handler work posted under pageName, removes the navigator listener added in
     * bindViews, and stops any pending lyrics-video load before the base class tears down.
     */
    override fun onDestroy() {
        MainHandler.cancelWithToken(pageName)
        (activity as? NavHost)?.navController?.navigatorProvider?.getNavigator(
            FragmentNavigator::class.java)?.removeOnNavigatorNavigatedListener(
            navigationListener)
        lyricsVideoShare?.cancel()
        super.onDestroy()
    }

    /**
     * Leaving the visible state stops video playback through the presenter and logs a page-view
     * hide event.
     */
    override fun onVisibleStopped(duration: Long) {
        super.onVisibleStopped(duration)
        presenter.playHidden()
        getEventLog().logEvent(
            PageViewEvent(PageViewEvent.Stage.hide))
    }

    private var drawerListener = object : DrawerLayout.DrawerListener {
        // A drag that starts with the related fragment not flagged as needing refresh posts a
        // PlayingEvent on the event bus; the flag is set only while the drawer is open.
        override fun onDrawerStateChanged(newState: Int) {
            if (!relatedFragment.needsRefresh
                && newState == DrawerLayout.STATE_DRAGGING) EventBusHelper.post(PlayingEvent())
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            if (GuideConfig.isRelatedPageShown()) {
                GuideConfig.setRelatedPageShown(false)
            }
            // Player controls fade over the first half of the slide: an offset of 0.25 gives 1 -
            // 0.5 = 0.5, and from 0.5 onward the ratio is 0.
            val ratio = if (slideOffset * 2 > 1) 0f else 1 - slideOffset * 2
            currentLayout.applyDrawerState(
                ratio,
                slideOffset > 0
            )
        }

        // The drawer's end states swap visibility: when closed, the player counts as shown and the
        // related fragment as hidden; when open, the reverse. The presenter is told in each case.
        override fun onDrawerClosed(drawerView: View) {
            relatedFragment.needsRefresh = false
            relatedFragment.onHiddenChanged(true)
            onHiddenChanged(false)
            presenter.onViewVisible()
        }

        override fun onDrawerOpened(drawerView: View) {
            relatedFragment.needsRefresh = true
            relatedFragment.onHiddenChanged(false)
            onHiddenChanged(true)
            presenter.onViewInvisible()
        }
    }

    /**
     * Share events are filled with the current track's group and its audio event data before
     * logging; with no current track they are logged as received.
     */
    private val shareListener = object : ShareListener {
        override fun onEvent(@NotNull event: ShareEvent) {
            PlayerController.instance.currentTrack()?.let {
                event.group_id = it.getTrackId()
                event.group_type = GroupType.Track.label
                it.getAudioEventData()?.let { ked ->
                    event.scene_name = ked.scene_name
                    event.from_page = ked.from_page
                    event.from_group_id = ked.from_group_id
                    event.from_group_type = ked.from_group_type
                    event.position = ked.position
                    event.request_id = ked.requestId
                }
            }

            getEventLog().logEvent(event)
        }

        // A completed share also raises the presenter's share count.
        override fun onShareComplete(@NotNull platform: com.aldenor.android.bach.common.share.Platform) {
            presenter.incrementShareCount()
            ToastUtil.showMessageRes(R.string.share_success)
        }

        override fun onShareCancel(@NotNull platform: com.aldenor.android.bach.common.share.Platform) {
            ToastUtil.showMessageRes(R.string.share_cancel)
        }

        override fun onShareError(@NotNull platform: com.aldenor.android.bach.common.share.Platform, @Nullable error: Exception?) {
            ToastUtil.showMessageRes(R.string.share_fail)
        }
    }

    /**
     * Tracks navigation in the host's fragment navigator. Arriving at the play destination raises
     * this page above the container's other content, enters lyric mode and lets the exit animation
     * pop the page. Any other destination reverses all three.
     */
    private val navigationListener = object : Navigator.OnNavigatorNavigatedListener {
        override fun onNavigatorNavigated(@NotNull controller: Navigator<*>, destId: Int, arguments: Int) {
            f.e(pageName, "destId: $destId , R.id.navigation_play: ${R.id.navigation_play}")
            when (destId) {
                R.id.navigation_play -> {
                    // Shown again, it is drawn over a page opened after it in its container (search).
                    parentFragment?.view?.translationZ = 1f
                    currentLayout.enterLyricMode()
                    isNeedless = true
                }
                else -> {
                    parentFragment?.view?.translationZ = 0f
                    currentLayout.exitLyricMode()
                    isNeedless = false
                }
            }
        }
    }
    /**
     * Read in onExitFinished: true means the finished exit animation pops this page; the
     * navigation listener sets it.
     */
    private var isNeedless = true
    /**
     * Replaced by the screen width in initView; both the drawer edge and the seek scale derive
     * from it.
     */
    private var edgeSize = 10

    companion object

    /**
     * The pager page last selected; 1 is the middle page showing the current track.
     */
    private var currentPage = 1

    /**
     * Menu actions go to the presenter, the track menu, the feedback dialog or navigation; a group
     * click only records the current track as the source group and logs the event.
     */
    private fun createTrackMenu(): ImmersivePlayerMoreDialog {
        return ImmersivePlayerMoreDialog(context!!, object : ImmersivePlayerMoreDialog.ActionListener {
            override fun onSwitchPop(track: Track) {
                presenter.toggleDisplayMode()
            }

            override fun onAddToPlaylist(track: Track) {
                showTrackMenu(track)
            }

            override fun onLyricFeedback(track: Track) {
                showFeedback()
            }

            override fun onPlaylistIndexChanged(playingIndex: Int, size: Int) {
            }

            override fun navigateWithArgs(destId: Int, bundle: Bundle) {
                navigate(destId, bundle)
            }

            override fun navigateToGroup(groupId: String, groupType: GroupType) {
                PlayerController.instance.currentTrack()?.let {
                    sceneState.groupId = it.getTrackId()
                    sceneState.groupType = GroupType.Track
                    getEventLog().onGroupClickWithAudioEventData(groupId, groupType, it.getAudioEventData())
                }
            }
        })
    }

    /**
     * Connects every click of the middle layout to dialogs, presenter commands or navigation, then
     * registers the navigator listener that onDestroy removes.
     */
    private fun bindViews() {
        this.currentLayout.onViewClickedListener = (object : ImmersionPlayerLayout.OnViewClickedListener {
            override fun onMoreClicked(hasLyric: Boolean) {
                // The dialog is told whether lyrics exist so it can offer lyric feedback, and it
                // shows the player's current loop mode.
                moreOptionsDialog.showWithLyricFeedback(hasLyric)
                moreOptionsDialog.setPlayModeIcon(PlayerController.instance.loopMode())
            }

            override fun onAddToPlaylist() {
                PlayerController.instance.currentTrack()?.let {
                    showTrackMenu(it)
                }
            }

            // Play and pause follow the controller's live state rather than a flag kept here.
            override fun onPlayClicked() {
                if (PlayerController.instance.isPlaying()) {
                    presenter.togglePlay(false)
                } else {
                    presenter.togglePlay(true)
                }
            }

            override fun onVideoOn() {
                presenter.playVisible()
            }

            override fun onVideoOff() {
                presenter.playHidden()
            }

            override fun onLoopModeChanged() {
            }

            override fun onDownloadClicked(@NotNull track: Track) {
                PlayerController.instance.currentTrack()?.let {
                    TrackQualityPicker.create().apply {
                        setImmersive(true)
                    }.showWithTracks(listOf(it), childFragmentManager)
                }
            }

            override fun onTrackInfoClicked(@NotNull track: Track) {
                // Hands the track's artists to the lazily created picker; the chosen artist comes
                // back through onArtistSelected.
                artistPicker.updateArtists(track
                    .getArtists())
            }

            override fun onShareClicked(@NotNull track: Track) {
                showMoreOptions()
            }

            override fun onCollectAnimationEnd(@NotNull track: Track, @NotNull view: View) {
                // A collected track is uncollected, any other one collected. The view model and
                // the presenter are both updated. The view model reports failures through the
                // errorType observer.
                if (track.isCollected()) {
                    viewModel?.removeTracksFavorite(track)
                    presenter.logTrackClick(view, track)
                } else {
                    viewModel?.addTracksToFavorite(track)
                    presenter.logTrackView(view, track)

                }
            }

            override fun onCloseClicked() {
                onPageVisible()
            }

            override fun onLyricLongPressed(i: Int) {
                openLyricsPageAt(
                    i,
                    "playing", R.id.action_to_choose_lyrics_type)
            }

            // The presenter's loaded comments travel in the bundle with the track and the tapped
            // comment id; is_local_music carries the track's isStateReady value.
            override fun onCommentClicked(@NotNull track: Track, @NotNull commentId: String) {
                val bundle = Bundle()
                bundle.putSerializable("EXTRA_COMMENTS",
                    presenter.commentModel.comments)
                bundle.putString("track_id", track.getTrackId())
                bundle.putString("comment_id", commentId)
                // The bundle key is_local_music holds the track's isStateReady result.
                bundle.putBoolean("is_local_music", track.isStateReady())
                navigate(
                    R.id.navigation_comment,
                    bundle)
            }

            override fun onReportLyricError() {
                showFeedback()
            }

            override fun onReportNoLyric() {
                // Both buttons dismiss the dialog; only the positive one copies the add-lyric
                // link.
                val listener = DialogInterface.OnClickListener { di, button ->
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        shareLyricUrl()
                    }
                    di.dismiss()
                }

                AlertDialog2.AlertDialogBuilder(
                    context!!).setCancelable(true)
                    .setMessage(R.string.copy_link_content)
                    .setPositiveButton(R.string.copy_link, listener)
                    .setNegativeButton(R.string.cancel, listener).create().show()
                // The no-lyric feedback with code 2 is sent when the dialog opens, whatever the
                // user then picks.
                presenter.sendFeedback("no_lyric", 2)
            }
        })
        (activity as? NavHost)?.navController?.navigatorProvider?.getNavigator(
            FragmentNavigator::class.java)?.addOnNavigatorNavigatedListener(
            navigationListener)
    }

    /**
     * Shows the share sheet, with lyric entries added only when the current lyric has sentences.
     * Clicks are told apart by position.
     */
    private fun showMoreOptions() {
        var dialog: ActionSheetDialog.ActionClickListener = object : ActionSheetDialog.ActionClickListener {
            override fun onActionClick(d: ActionSheetDialog,
                position: Int) {
                // Positions 4 and 5 open the lyric pages; 0 and 2 share to Facebook and Copy Link,
                // and any other position to WhatsApp.
                when (position) {
                    4 -> { // 添加歌词卡片
                        d.dismiss()
                        openLyricsPageAt(
                            0, "list",
                            R.id.action_to_lyrics_card)
                    }
                    // The sheet stays open here; the video loader's callback dismisses it through
                    // loadingDialog.
                    5 -> { // 添加歌词视频
                        openLyricsPageAt(
                            0, "list",
                            R.id.action_to_lyrics_video)
                    }
                    else -> {
                        d.dismiss()
                        // A current track without a share link only shows a toast, and nothing is
                        // shared.
                        var shareUrl = PlayerController.instance.currentTrack()?.getShareUrl()
                        if (TextUtils.isEmpty(shareUrl)) {
                            ToastUtil.showMessageRes(R.string.alert_share_empty)
                            return
                        }
                        val content = LinkContent(Uri.parse(shareUrl))
                        var platform: com.aldenor.android.bach.common.share.Platform = when (position) {
                            0 -> com.aldenor.android.bach.common.share.Platform.Facebook
                            2 -> com.aldenor.android.bach.common.share.Platform.CopyLink
                            else -> com.aldenor.android.bach.common.share.Platform.WhatsApp
                        }

                        shareManager!!.share(content, platform)
                    }
                }
            }
        }
        // The lyric video entry also needs the video editor to be available.
        val menu = ActionSheetDialog.Builder(context!!).apply {
            setListener(dialog)
            val lyric = currentLayout.lyric
            addFacebook().addWhatsApp().addCopyLink()
            if (lyric != null
                && !(lyric.sentences.isEmpty())) {
                if (VideoEditor.isAvailable()) addLyricsVideo()
                addLyricsQuote()
            }
            setImmersive(true)
        }
        // The shown dialog is kept so the lyric video callback can dismiss it after loading.
        this.loadingDialog = menu.show()
    }
}
