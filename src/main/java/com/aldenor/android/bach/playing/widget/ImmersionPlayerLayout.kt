/*
 * Drives a full-screen player page for one track: it copies the Track held in a LiveData into the
 * title, artist, counter, download, collect and cover views. On each refreshPlayback call it reads
 * position and duration from the PlayerController singleton to move the lyric highlight and the
 * seek bar. The top and bottom control bars slide out after a 3000 ms timer posted under one
 * handler token, and a tap brings them back. Lyric-mode entry and exit interpolate a clip
 * rectangle and view offsets. Comment bubbles play from a queue, and the end of each scroll-in
 * starts the next. Views are bound in onFinishInflate, so anything touching them needs inflation
 * done first.
 */
package com.aldenor.android.bach.playing.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.CommentInfo
import com.aldenor.android.bach.common.services.PlayerService
import com.aldenor.android.bach.common.touch.interpolator.EaseInterpolator
import com.aldenor.android.bach.common.utils.AnimationFactory
import com.aldenor.android.bach.common.utils.MainHandler
import com.aldenor.android.bach.common.utils.TimeFormatter
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.device.DownloadQuotaManager
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.playing.lyrics.Lyric
import com.aldenor.android.bach.playing.lyrics.Sentence
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.common.image.AsyncImageView

import org.json.JSONObject

import kotlin.math.roundToInt

class ImmersionPlayerLayout : ConstraintLayout {

    /**
     * Blends the cover mask colour between the 40% and 30% black resources as the top bar slides;
     * see getShowTopAnimator.
     */
    private val argbEvaluator = ArgbEvaluator()
    /**
     * Reused on every clipped draw in drawChild and reset before each use, so no Path is allocated
     * per frame.
     */
    private val clipPath = Path()

    /**
     * FIFO queue of comments still to be shown. showNextPopComment removes from the front, and
     * setPopList replaces the whole content.
     */
    private val popComments = mutableListOf<CommentInfo>()

    /**
     * Loaded in onFinishInflate. The 40% colour is the mask for shown controls and the 30% colour
     * the mask for hidden ones.
     */
    private var colorBlack30: Int = 0
    private var colorBlack40: Int = 0

    /**
     * True while the control bars are hidden or hiding. The root click listener uses it to choose
     * between showing and hiding.
     */
    var topbottomHide = false

    private val logTag = "Immersion"
    private val lyricAnimationTag = "LyricAnimation"
    private val popAnimationTag = "PopAnimation"

    lateinit var textureView: TextureView
    lateinit var ivFrame: AsyncImageView
    lateinit var ivCoverFrame: AsyncImageView

    var onViewClickedListener: OnViewClickedListener? = null

    /**
     * Stays -1 until the owner sets it. Download icon updates, the player bar in
     * bindClickListeners and the reset-time auto-hide only act when it equals 1.
     */
    var position = -1

    /**
     * Parsed lyric for the current track; null means none has arrived yet. updateLyric uses that
     * to decide whether the cover should fade in.
     */
    var lyric: Lyric? = null
        private set

    private lateinit var moreIcon: View
    private lateinit var closeIcon: View
    private lateinit var playButtonIcon: ImageView
    private lateinit var lyricView: LyricView
    private lateinit var progressSeekBar: SeekBar
    private lateinit var loadingIcon: ImageView
    private lateinit var songNameText: TextView
    private lateinit var songAuthorText: TextView
    private lateinit var commentNumText: TextView
    private lateinit var collectNumText: TextView
    private lateinit var collectIcon: ImageView
    private lateinit var shareIcon: ImageView
    private lateinit var downloadIcon: ImageView
    private lateinit var downloadingIcon: ImageView
    private lateinit var commentIcon: ImageView
    private lateinit var blurCoverImage: AsyncImageView
    private lateinit var durationText: TextView
    private lateinit var playedTimeText: TextView
    private lateinit var collectLayout: View
    private lateinit var commentLayout: View
    private lateinit var shareLayout: View
    private lateinit var sharedNumText: TextView
    private lateinit var addToPlaylistIcon: View
    private lateinit var loopModeIcon: ImageView
    private lateinit var videoSwitchIcon: ImageView
    private lateinit var bottomMaskView: View
    private lateinit var coverMaskView: View
    private lateinit var playActionAreaView: View
    private lateinit var otherActionView: View
    private lateinit var seekAreaView: View
    private lateinit var bottomAreaView: View

    private lateinit var loadingRotateAnimator: ObjectAnimator

    private lateinit var topActionView: View
    private lateinit var playerBarView: View

    /**
     * currentTop and currentBottom bound the clip rectangle that drawChild applies while
     * needPlayAnimation is true. The enter and exit animators rewrite both on every frame.
     */
    private var currentTop = 0f
    private var currentBottom = 0f

    private lateinit var popContainer: LinearLayout
    private lateinit var popContainerTransfer: LinearLayout

    private lateinit var collectAnimView: LottieAnimationView

    private lateinit var collectLongAnimView: LottieAnimationView

    private lateinit var reportLyricErrorIcon: ImageView
    private lateinit var reportNoLyricText: TextView

    private var commentNum = 0

    private var collectNum = 0

    /**
     * Collapsed top edge used by the lyric-mode animators. Assigning it also moves currentTop, so
     * the clip starts at this edge before enterLyricMode runs.
     */
    var maxTop = 0f
        set(value) {
            currentTop = value
            field = value
        }
    /**
     * minTop is the expanded top and is reset to 0 on each size change. viewHeight is the full
     * layout height, used as the expanded bottom.
     */
    private var minTop = 0f
    private var viewHeight = 0f

    /**
     * Collapsed bottom edge. Assigning it also moves currentBottom, pairing with maxTop to give
     * the starting clip rectangle.
     */
    var minBottom = 0f
        set(value) {
            currentBottom = value
            field = value
        }

    /**
     * Snapshot of the last bound track, compared in updateTrackInfo to detect cover and collect
     * changes. It is a Track created here, not the LiveData's own object.
     */
    private var currentTrack: Track? = null

    var liveTrack: LiveData<Track>? = null
        set(value) {
            // Only a different LiveData triggers work: lyric, bubble and progress state are
            // cleared, and the observer moves from the old source to the new one. resetLyricState
            // touches inflated views, so this must be assigned after onFinishInflate.
            if (field != value) {
                resetLyricState()
                field?.removeObserver(trackChangedObserver)
                field = value
                field?.observeForever(trackChangedObserver)
            }
        }

    /**
     * Registered with observeForever, so it is not tied to a lifecycle. It is removed in
     * onDetachedFromWindow and re-added in onAttachedToWindow.
     */
    val trackChangedObserver: Observer<Track> = object : Observer<Track> {
        override fun onChanged(track: Track?) {
            updateTrackInfo()
        }
    }

    var lastCollectTime = 0L

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyles: Int) : super(context, attrs, defStyles)

    /**
     * Binds every lateinit view field and loads the two mask colours. A method reading one of
     * these fields before this runs throws UninitializedPropertyAccessException.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        com.bytedance.common.utility.f.c(logTag, "onFinishInflate")

        moreIcon = findViewById<View>(R.id.ivMoreIcon)
        popContainer = findViewById<LinearLayout>(R.id.llPopContainer)
        popContainerTransfer = findViewById<LinearLayout>(R.id.llPopContainerTransfer)
        closeIcon = findViewById<View>(R.id.ivClose)
        textureView = findViewById<TextureView>(R.id.svVideo)
        ivFrame = findViewById<AsyncImageView>(R.id.ivFrame)
        ivCoverFrame = findViewById<AsyncImageView>(R.id.ivCoverFrame)
        playButtonIcon = findViewById<ImageView>(R.id.ivPlayBtn)
        lyricView = findViewById<LyricView>(R.id.lyricView)
        progressSeekBar = findViewById<SeekBar>(R.id.sbPlaying)
        loadingIcon = findViewById<ImageView>(R.id.ivLoading)
        songNameText = findViewById<TextView>(R.id.tvSongName)
        songAuthorText = findViewById<TextView>(R.id.tvSongAuthor)
        commentNumText = findViewById<TextView>(R.id.tvCommentNum)
        collectNumText = findViewById<TextView>(R.id.tvCollectNum)
        collectIcon = findViewById<ImageView>(R.id.ivCollectIcon)
        shareIcon = findViewById<ImageView>(R.id.ivShareIcon)
        downloadIcon = findViewById<ImageView>(R.id.ivDownloadIcon)
        downloadingIcon = findViewById<ImageView>(R.id.ivDownloadingDonw)
        commentIcon = findViewById<ImageView>(R.id.ivCommentIcon)
        blurCoverImage = findViewById<AsyncImageView>(R.id.ivBlurCover)
        durationText = findViewById<TextView>(R.id.tvMusicDuration)
        playedTimeText = findViewById<TextView>(R.id.tvMusicPlayed)
        collectLayout = findViewById<View>(R.id.llCollect)
        commentLayout = findViewById<View>(R.id.llComment)
        shareLayout = findViewById<View>(R.id.llShare)
        sharedNumText = findViewById<TextView>(R.id.tvSharedNum)
        addToPlaylistIcon = findViewById<View>(R.id.ivAddToPlaylist)
        loopModeIcon = findViewById<ImageView>(R.id.ivLoopMode)
        videoSwitchIcon = findViewById<ImageView>(R.id.ivVideoSwitch)
        bottomMaskView = findViewById<View>(R.id.bottomMask)
        coverMaskView = findViewById<View>(R.id.coverMask)
        playActionAreaView = findViewById<View>(R.id.clPlayActionArea)
        otherActionView = findViewById<View>(R.id.llOtherActionArea)
        seekAreaView = findViewById<View>(R.id.rlSeek)
        bottomAreaView = findViewById<View>(R.id.clBottomArea)

        // Rotating animator for the loading spinner. updateLoadingState starts and ends it, and
        // detaching cancels it.
        loadingRotateAnimator = AnimationFactory.createLevelAnimator(loadingIcon)

        playerBarView = findViewById<View>(R.id.playerBar)

        topActionView = findViewById<View>(R.id.llTopAction)

        collectAnimView = findViewById<LottieAnimationView>(R.id.lavCollect)

        collectLongAnimView = findViewById<LottieAnimationView>(R.id.lavCollectLong)

        reportLyricErrorIcon = findViewById<ImageView>(R.id.ivReportLyricError)
        reportNoLyricText = findViewById<TextView>(R.id.tvReportNoLyric)

        colorBlack30 = resources.getColor(R.color.color_black_30)
        colorBlack40 = resources.getColor(R.color.color_black_40)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The expanded top is always 0, and viewHeight is refreshed so the lyric-mode
        // interpolation uses the current height.
        minTop = 0f

        viewHeight = height.toFloat()
    }

    /**
     * Draws in one of three modes. While needPlayAnimation is set, every child is clipped to the
     * band between currentTop and currentBottom. While drawering is set, each child's alpha is
     * written just before it draws. Otherwise drawing is unchanged.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {

        val id = child.id

        return when {
            needPlayAnimation -> {
                canvas.save()
                clipPath.reset()
                clipPath.addRect(0f, currentTop, this.width.toFloat(), currentBottom, Path.Direction.CW)
                canvas.clipPath(clipPath)
                // save and restore bracket the clip so it does not carry into the next child's
                // draw. restore runs after super.drawChild has produced its result.
                super.drawChild(canvas, child, drawingTime).apply { canvas.restore() }
            }

            drawering -> {
                when (id) {
                    // The video surface, play button, frame image and download icon keep their own
                    // alpha during the drawer fade.
                    R.id.svVideo, R.id.ivPlayBtn, R.id.ivFrame, R.id.ivDownloadIcon -> {
                    }

                    R.id.ivCoverFrame -> {
                        when {
                            // The cover frame takes the inverse alpha when isPlayCacheEnabled is
                            // true or there are no lyrics, e.g. drawerAlpha 0.3 gives 0.7. With
                            // lyrics and the flag false it stays fully opaque.
                            PlayerController.instance.isPlayCacheEnabled || !hasLyric() -> child.alpha = 1 - drawerAlpha
                            else -> child.alpha = 1f
                        }
                    }
                    else -> child.alpha = drawerAlpha
                }
                super.drawChild(canvas, child, drawingTime)
            }

            else -> super.drawChild(canvas, child, drawingTime)
        }
    }

    /**
     * Runs a 400 ms 0→1 animation. It moves the top edge from maxTop to minTop and the bottom edge
     * from minBottom to viewHeight, fading the top and bottom bars in and the player bar out.
     * Nothing happens while another enter or exit is running.
     */
    fun enterLyricMode() {
        if (animating) return
        animating = true
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator?.interpolator = LinearInterpolator()
        animator?.addUpdateListener { animation ->
            val percent = animation.animatedValue as Float

            // Example: maxTop 200, minTop 0, minBottom 1200 and viewHeight 1600 at percent 0.5
            // give currentTop 100 and currentBottom 1400. The bottom views then sit 200 px above
            // their laid-out place.
            currentTop = maxTop - (maxTop - minTop) * percent
            currentBottom = minBottom + (viewHeight - minBottom) * percent

            topActionView.translationY = currentTop
            lyricView.translationY = currentTop

            otherActionView.translationY = currentBottom - viewHeight
            bottomAreaView.translationY = currentBottom - viewHeight
            popContainer.translationY = currentBottom - viewHeight

            playerBarView.translationY = currentBottom - viewHeight

            topActionView.alpha = percent
            otherActionView.alpha = percent
            bottomAreaView.alpha = percent
            popContainer.alpha = percent

            playerBarView.alpha = 1 - percent

            // invalidate is needed because the clip bounds are applied in drawChild, which only
            // reruns on a redraw.
            invalidate()
        }
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            // A natural end clears the clip flag and the busy flag, hides the player bar, starts
            // the auto-hide timer and reports onEnterFinished. A cancel does the first three but
            // neither schedules hiding nor reports.
            override fun onAnimationEnd(animation: Animator?) {
                needPlayAnimation = false
                animating = false
                playerBarView.visibility = GONE
                scheduleAutoHideTask()
                onAnimationEndListener?.onEnterFinished()
            }

            override fun onAnimationCancel(animation: Animator?) {
                playerBarView.visibility = GONE
                needPlayAnimation = false
                animating = false
            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
        animator?.duration = 400
        animator?.interpolator = EaseInterpolator(17)
        animator?.start()
        // The lyric view gets the immersion height only when isPlayCacheEnabled is false.
        if (!PlayerController.instance.isPlayCacheEnabled) {
            setLyricImmersion(true)
        } else {
            setLyricImmersion(false)
        }
    }

    /**
     * needPlayAnimation requests the clipped entry, and onAttachedToWindow starts enterLyricMode
     * when it is true. animating keeps the enter and exit animations from overlapping.
     */
    var needPlayAnimation = false
    var animating = false

    /**
     * Reverses the enter movement over 220 ms from percent 1 to 0 and shows the player bar at
     * start. It leaves lyricView's offset and needPlayAnimation unchanged, so the band clip in
     * drawChild applies only while that flag is already true.
     */
    fun exitLyricMode() {
        if (animating) return
        animating = true
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator?.interpolator = LinearInterpolator()
        animator?.addUpdateListener { animation ->
            val percent = animation.animatedValue as Float

            currentTop = maxTop - (maxTop - minTop) * percent
            currentBottom = minBottom + (viewHeight - minBottom) * percent

            topActionView.translationY = currentTop

            otherActionView.translationY = currentBottom - viewHeight
            bottomAreaView.translationY = currentBottom - viewHeight
            popContainer.translationY = currentBottom - viewHeight

            playerBarView.translationY = currentBottom - viewHeight

            topActionView.alpha = percent
            otherActionView.alpha = percent
            bottomAreaView.alpha = percent
            popContainer.alpha = percent

            playerBarView.alpha = 1 - percent

            invalidate()
        }
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // Only the natural end reports onExitFinished; a cancel just clears the busy flag.
            override fun onAnimationEnd(animation: Animator?) {
                animating = false
                onAnimationEndListener?.onExitFinished()
            }

            override fun onAnimationCancel(animation: Animator?) {
                animating = false
            }

            override fun onAnimationStart(animation: Animator?) {
                playerBarView.visibility = VISIBLE
            }
        })
        animator?.duration = 220
        animator?.interpolator = EaseInterpolator(3)
        animator?.start()
    }

    /**
     * Re-registers the track observer removed on detach, and starts the clipped entry if one was
     * requested.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (needPlayAnimation) {
            enterLyricMode()
        }
        this.liveTrack?.observeForever(trackChangedObserver)
        com.bytedance.common.utility.f.c(logTag, "ImmersionPlayerLayout AttachedToWindow ${this.position}")
    }

    /**
     * Shows the no-lyric prompt for an empty string whatever the track. The lyric is parsed and
     * stored only when track equals the LiveData's current value, so a late response for another
     * track is ignored. A first lyric for the track (lyric was null) asks the cover refresh to
     * fade in.
     */
    fun updateLyric(strLyric: String, track: Track?) {
        val showFlows = lyric == null
        val currentTrack = this.liveTrack?.value

        if (strLyric.isEmpty()) {
            reportNoLyricText.visibility = View.VISIBLE
        } else {
            reportNoLyricText.visibility = View.INVISIBLE
        }

        if (track != null && currentTrack == track) {
            lyric = Lyric(strLyric)

            PlayerController.instance.currentTrack?.apply {
                setSourceId(strLyric)
            }

            updateCoverImages(showFlows)
        }
    }

    /**
     * Updates the lyric highlight first, then the seek bar and time labels, from the controller's
     * current state.
     */
    fun refreshPlayback() {
        updateLyricView()
        updateProgress()
    }

    /**
     * Keeps the raw count in commentNum; counts of zero or less show as empty text through
     * formatCount.
     */
    fun setCommentCount(count: Int) {
        commentNum = count
        commentNumText.text = formatCount(count)
    }

    fun setCollectCount(count: Int) {
        collectNum = count
        collectNumText.text = formatCount(count)
    }

    fun setSharedCount(count: Int) {
        sharedNumText.text =
                formatCount(count)
    }

    /**
     * Dims the download icon to 0.6 alpha when the flag is true. Clicks still go through the quota
     * check in the click listener.
     */
    fun setTrackDownloadAlpha(noDownloadPermission: Boolean) {
        if (noDownloadPermission) {
            downloadIcon.alpha = 0.6f
        } else {
            downloadIcon.alpha = 1f
        }
    }

    /**
     * Acts only when position is 1. Downloaded wins over downloading, and the spinner overlay
     * shows only while downloading.
     */
    fun updateDownloadIcon(downloaded: Boolean, isDownloading: Boolean) {
        if (this.position == 1) {
            if (downloaded) {
                downloadIcon.setImageResource(R.drawable.immersion_downloaded)
                downloadingIcon.visibility = GONE
                stopDownloadRotation()
            } else if (isDownloading) {
                downloadIcon.setImageResource(R.drawable.immersion_downloading)
                startDownloadRotation()
                downloadingIcon.visibility = VISIBLE
            } else {
                downloadIcon.setImageResource(R.drawable.immersion_download)
                downloadingIcon.visibility = GONE
                stopDownloadRotation()
            }
        }
    }

    private var downloadRotateAnimation: RotateAnimation? = null

    /**
     * The rotation is created lazily once with a 1000 ms duration and then reused. It restarts
     * only when it has not started yet or has already ended, so repeated download updates do not
     * reset a spin in progress.
     */
    private fun startDownloadRotation() {
        if (downloadRotateAnimation == null) {
            downloadRotateAnimation = AnimationFactory.createRotateAnimation(duration = 1000L)
        }

        downloadRotateAnimation?.let {
            if (!it.hasStarted() || it.hasEnded()) {
                downloadingIcon.startAnimation(it)
            }
        }
    }

    private fun stopDownloadRotation() {
        downloadRotateAnimation?.cancel()
    }

    /**
     * Acts only on a real visibility change, so repeated calls do not restart the fade. anim false
     * switches visibility without the 300 ms alpha animation.
     */
    fun setTextureVisibility(show: Boolean, anim: Boolean = true) {
        if (show) {
            if (textureView.visibility != View.VISIBLE) {
                fadeInTexture(anim)
            }
        } else {
            if (textureView.visibility != View.GONE) {
                fadeOutTexture(anim)
            }
        }
    }

    private fun fadeInTexture(anim: Boolean) {
        textureView.visibility = View.VISIBLE
        if (anim) {
            val animation = AlphaAnimation(0f, 1f)
            animation.interpolator = LinearInterpolator()
            animation.duration = fadeDuration
            textureView.startAnimation(animation)
        }
    }

    private fun fadeOutTexture(anim: Boolean) {
        textureView.visibility = View.GONE
        if (anim) {
            val animation = AlphaAnimation(1f, 0f)
            animation.interpolator = LinearInterpolator()
            animation.duration = fadeDuration
            textureView.startAnimation(animation)
        }
    }

    /**
     * Must run after onFinishInflate. It wires each control to local behaviour and to
     * onViewClickedListener; while that listener is null, the forwards do nothing.
     */
    fun bindClickListeners() {

        // Only position 1 shows the player bar, filled with the controller's current track name.
        if (this.position == 1) {
            playerBarView.visibility = View.VISIBLE
            PlayerController.instance.currentTrack?.let {
                val trackName = playerBarView.findViewById<TextView>(R.id.trackName)
                trackName.text = it.getName()
            }
        }

        progressSeekBar.setOnSeekBarChangeListener(seekBarListener)
        // Tapping an empty part of the layout toggles the control bars with animation.
        setOnClickListener {
            if (topbottomHide) {
                animateControls(true)
            } else {
                hideControls(true)
            }
        }
        closeIcon.setOnClickListener { onViewClickedListener?.onCloseClicked() }

        // Any tap on the more icon restarts the 3000 ms hide timer before forwarding.
        moreIcon.setOnClickListener {
            scheduleAutoHideTask()
            onViewClickedListener?.onMoreClicked(this.hasLyric())
        }

        // A long press stops the auto-hide timer and, when a track is bound, starts the looping
        // long-press animation. It returns true and consumes the press either way.
        collectLayout.setOnLongClickListener {
            MainHandler.cancelWithToken(lyricAnimationTag)
            liveTrack?.value ?: return@setOnLongClickListener true
            playCollectLongAnimation(true)
            true
        }

        // Sees every touch first. On release or cancel it restarts the hide timer and ends the
        // long-press animation, which does nothing unless that animation is showing. It returns
        // false so click and long-click handling still run.
        collectLayout.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                scheduleAutoHideTask()
                playCollectLongAnimation(false)
            }
            return@setOnTouchListener false
        }

        collectLayout.setOnClickListener(CollectClickListener(this))

        // Checks run in order: a bound track, then the download quota, showing its message when
        // refused, then the media record. A downloadProgress below 4 forwards the download at
        // once; otherwise fileStatus decides.
        downloadIcon.setOnClickListener {
            val track = liveTrack?.value ?: return@setOnClickListener

            if (!DownloadQuotaManager.isDownloadAllowed()) {
                ToastUtil.showMessage(DownloadQuotaManager.getQuotaMessage())
                return@setOnClickListener
            }

            val media = MediaManager.getMedia(track.getVid(), 1)
            if (media.downloadProgress < 4) {
                onViewClickedListener?.onDownloadClicked(track)
            } else {
                when (media.fileStatus) {
                    // 下载中
                    1, 2 ->
                        ToastUtil.showMessageRes(R.string.download_status_downloading)
                    // 已下载
                    3 ->
                        ToastUtil.showMessageRes(R.string.download_status_downloaded)
                    // 默认下载
                    else ->
                        onViewClickedListener?.onDownloadClicked(track)
                }
            }
        }
        shareLayout.setOnClickListener {
            val track = liveTrack?.value ?: return@setOnClickListener
            onViewClickedListener?.onShareClicked(track)
        }
        commentLayout.setOnClickListener {
            val track = liveTrack?.value ?: return@setOnClickListener
            onViewClickedListener?.onCommentClicked(track)
        }

        songAuthorText.setOnClickListener {
            val track = liveTrack?.value ?: return@setOnClickListener
            onViewClickedListener?.onTrackInfoClicked(track)
        }

        songNameText.setOnClickListener {
            val track = liveTrack?.value ?: return@setOnClickListener
            onViewClickedListener?.onTrackInfoClicked(track)
        }

        // Reads isPlaying before forwarding the click. When it is true the hide timer is
        // cancelled; when false the timer is scheduled.
        playButtonIcon.setOnClickListener {
            when (PlayerController.instance.isPlaying) {
                true -> cancelAutoHide()
                false -> scheduleAutoHideTask()
            }

            onViewClickedListener?.onPlayClicked()
        }

        // The icon is refreshed from preferredLoopMode after switchLoopMode, and only then is the
        // listener told.
        loopModeIcon.setOnClickListener {
            scheduleAutoHideTask()
            PlayerController.instance.switchLoopMode()
            refreshLoopModeIcon()
            onViewClickedListener?.onLoopModeChanged()
        }
        addToPlaylistIcon.setOnClickListener {
            onViewClickedListener?.onAddToPlaylist()
        }
        // Disables itself while handling, inverts isPlayCacheEnabled through setUserVideoEnabled
        // and reads the result back as the video state. Turning video off also hides the controls
        // and shows a hint. Afterwards the lyric height, the covers (with fade), the bubbles and
        // the lyric-error icon are refreshed for the new state.
        videoSwitchIcon.setOnClickListener {
            it.isEnabled = false
            PlayerController.instance.setUserVideoEnabled(!PlayerController.instance.isPlayCacheEnabled)
            val isVideoOpen = PlayerController.instance.isPlayCacheEnabled
            if (isVideoOpen) {
                onViewClickedListener?.onVideoOn()
            } else {
                hideControls(true)
                onViewClickedListener?.onVideoOff()
                ToastUtil.showMessageRes(R.string.immersion_video_closed_hint)
            }
            it.isEnabled = true
            setLyricImmersion(!isVideoOpen)
            updateCoverImages(true)
            // Removes the shown bubbles and immediately starts the next queued one.
            clearPopComments(true)

            // The error-report icon is visible only with isPlayCacheEnabled false and at least one
            // lyric sentence.
            if (!PlayerController.instance.isPlayCacheEnabled && hasLyric()) {
                reportLyricErrorIcon.visibility = VISIBLE
            } else {
                reportLyricErrorIcon.visibility = INVISIBLE
            }
        }

        lyricView.setLyricViewLongClickListener(object : LyricView.OnLyricLongClickListener {
            override fun onLyricLongClick(lineIndex: Int) {
                onViewClickedListener?.onLyricLongPressed(lineIndex)
            }
        })

        reportNoLyricText.setOnClickListener {
            // alpha.toInt() is 1 only at full alpha. Taps are ignored while the top bar's slide
            // has lowered the prompt's alpha below 1.
            if (reportNoLyricText.alpha.toInt() == 1) {
                onViewClickedListener?.onReportNoLyric()
            }
        }

        reportLyricErrorIcon.setOnClickListener {
            onViewClickedListener?.onReportLyricError()
        }
    }

    /**
     * True only when a lyric exists with at least one sentence. updateLyricView needs two
     * sentences before it shows lines.
     */
    private fun hasLyric(): Boolean {
        this.lyric?.apply {
            if (this.sentences.size > 0) {
                return true
            }
        }

        return false
    }

    /**
     * Slides the top bar from its current offset back to 0 over 500 ms, with the spinner moving
     * half as far. ratio is the hidden fraction, the offset's absolute value over the bar's bottom
     * edge. It drives the mask from 40% black at 0 toward 30% black at 1, and sets the prompt
     * alpha to 1 minus ratio. Example: bottom 200 and offset -50 give ratio 0.25, the spinner at
     * -25 and alpha 0.75.
     */
    private fun getShowTopAnimator(): ValueAnimator {
        return ValueAnimator.ofFloat(topActionView.translationY, 0f).apply {
            duration = slideDuration
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                topActionView.translationY = value
                loadingIcon.translationY = value / 2
                topActionView.translationY = value
                var ratio = Math.abs(value / topActionView.bottom)
                val argb =
                        argbEvaluator.evaluate(ratio, colorBlack40, colorBlack30) as Int
                coverMaskView.setBackgroundColor(argb)

                reportNoLyricText.alpha = 1 - ratio
            }
        }
    }

    /**
     * Applies the same per-frame updates as the show animator but targets -bottom. The bar moves
     * up by its own bottom edge, ending fully above the layout with ratio at 1.
     */
    private fun getHideTopAnimator(): ValueAnimator {
        return ValueAnimator.ofFloat(topActionView.translationY, -topActionView.bottom.toFloat()).apply {
            duration = slideDuration
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                topActionView.translationY = value
                loadingIcon.translationY = value / 2
                topActionView.translationY = value
                var ratio = Math.abs(value / topActionView.bottom)
                val argb =
                        argbEvaluator.evaluate(ratio, colorBlack40, colorBlack30) as Int
                coverMaskView.setBackgroundColor(argb)

                reportNoLyricText.alpha = 1 - ratio
            }
        }
    }

    /**
     * Moves the bottom area, action column, both collect animations, the mask and the bubble
     * container down from wherever they are. The target is the distance from the bottom area's top
     * to the layout's bottom, e.g. height 1600 and top 1300 give 300 px.
     */
    private fun getHideBottomAnimator(): ValueAnimator {
        return ValueAnimator.ofFloat(bottomAreaView.translationY, (this.height - bottomAreaView.top).toFloat()).apply {
            duration = slideDuration
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                bottomAreaView.translationY = value
                otherActionView.translationY = value

                collectAnimView.translationY = value
                collectLongAnimView.translationY = value

                bottomMaskView.translationY = value
                popContainer.translationY = value
            }
        }
    }

    /**
     * Brings the same group of bottom views back to offset 0 from their current offset over 500
     * ms.
     */
    private fun getShowBottomAnimator(): ValueAnimator {
        return ValueAnimator.ofFloat(bottomAreaView.translationY, 0f).apply {
            duration = slideDuration
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                bottomAreaView.translationY = value
                otherActionView.translationY = value

                collectAnimView.translationY = value
                collectLongAnimView.translationY = value

                bottomMaskView.translationY = value
                popContainer.translationY = value
            }
        }
    }

    /**
     * The end of a bubble's scroll-in starts the next queued bubble, so bubbles play one by one
     * until popComments is empty.
     */
    val popEnterAnimatorListener: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            showNextPopComment()
        }
    }

    /**
     * Attached only to the top hide animator. After a full hide the mask settles at 30% black; a
     * cancelled hide marks the controls as shown.
     */
    private val hideListener = object : Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            coverMaskView.setBackgroundColor(colorBlack30)
        }

        override fun onAnimationCancel(animation: Animator?) {
            topbottomHide = false
        }

        override fun onAnimationStart(animation: Animator?) {
        }
    }
    /**
     * Attached only to the top show animator. After a full show the mask settles at 40% black and
     * the hide timer restarts; a cancelled show marks the controls as hidden.
     */
    private val showListener = object : Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            coverMaskView.setBackgroundColor(colorBlack40)
            scheduleAutoHideTask()
        }

        override fun onAnimationCancel(animation: Animator?) {
            topbottomHide = true
        }

        override fun onAnimationStart(animation: Animator?) {
        }
    }

    /**
     * Returns the top offset of the action column in this layout's coordinates rather than a
     * measured height.
     */
    val bottomAreaHeight: Int
        get() = this.otherActionView.top

    fun refreshLoopModeIcon() {
        when (PlayerController.instance.preferredLoopMode) {
            PlayerService.LoopMode.LOOP_MODE_LIST -> {
                loopModeIcon.setImageResource(R.drawable.immersion_loop_list)
            }
            PlayerService.LoopMode.LOOP_MODE_SHUFFLE -> {
                loopModeIcon.setImageResource(R.drawable.immersion_loop_shuffle)
            }
            PlayerService.LoopMode.LOOP_MODE_SINGLE -> {
                loopModeIcon.setImageResource(R.drawable.immersion_loop_single)
            }
        }
    }

    /**
     * Does nothing without a bound track. With true it fades in a looping long-press animation
     * over 100 ms. With false, and only when that view is showing, it stops the animation and
     * fades it out over 100 ms. At the fade's end it hides the view and, if the track is not
     * collected yet, plays the animated collect and reports onCollectAnimationEnd on end or
     * cancel.
     */
    fun playCollectLongAnimation(show: Boolean) {
        liveTrack?.value?.apply {
            if (show) {
                collectLongAnimView.visibility = VISIBLE
                collectLongAnimView.loop(true)
                collectLongAnimView.setAnimation("anim_collect_long_press.json")
                collectLongAnimView.playAnimation()
                val animation = AlphaAnimation(0f, 1f)
                animation.interpolator = LinearInterpolator()
                animation.duration = 100
                collectLongAnimView.startAnimation(animation)
            } else {
                if (collectLongAnimView.visibility == VISIBLE) {
                    collectLongAnimView.cancelAnimation()
                    val animation = AlphaAnimation(1f, 0f)
                    animation.interpolator = LinearInterpolator()
                    animation.duration = 100
                    collectLongAnimView.startAnimation(animation)
                    animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) {

                        }

                        override fun onAnimationStart(animation: Animation?) {

                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            collectLongAnimView.visibility = GONE
                            // this@apply is the Track captured when the release arrived, and its
                            // state is read when the fade ends.
                            if (!this@apply.isCollected()) {
                                updateCollectState(true, true, object : Animator.AnimatorListener {
                                    override fun onAnimationRepeat(animation: Animator?) {
                                    }

                                    override fun onAnimationEnd(animation: Animator?) {
                                        onViewClickedListener?.onCollectAnimationEnd(this@apply, collectIcon)
                                    }

                                    override fun onAnimationCancel(animation: Animator?) {
                                        onViewClickedListener?.onCollectAnimationEnd(this@apply, collectIcon)
                                    }

                                    override fun onAnimationStart(animation: Animator?) {

                                    }
                                })
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Without anim the icon is swapped at once. With anim, collecting plays the tap animation over
     * the icon and uncollecting plays a scale animation. In both cases the caller's listener
     * receives only end and cancel.
     */
    fun updateCollectState(collected: Boolean, anim: Boolean, listener: Animator.AnimatorListener?) {
        if (!anim) {
            if (collected) {
                collectIcon.setImageResource(R.drawable.immersion_collected)
            } else {
                collectIcon.setImageResource(R.drawable.immersion_collect)
            }
        } else {
            // Resets any running tap animation to its first frame, so each new tap starts from the
            // beginning.
            collectAnimView.cancelAnimation()
            collectAnimView.progress = 0f
            if (collected) {
                // This listener is one-shot: it removes itself on end or cancel, so repeated taps
                // do not stack listeners. On start the icon already shows collected and is hidden
                // under the animation, and it is shown again when the animation stops.
                collectAnimView.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        collectAnimView.removeAnimatorListener(this)
                        collectAnimView.visibility = GONE
                        collectIcon.visibility = VISIBLE
                        listener?.onAnimationEnd(animation)
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        collectAnimView.removeAnimatorListener(this)
                        collectAnimView.visibility = GONE
                        collectIcon.visibility = VISIBLE
                        listener?.onAnimationCancel(animation)
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        collectAnimView.visibility = VISIBLE
                        collectIcon.setImageResource(R.drawable.immersion_collected)
                        collectIcon.visibility = INVISIBLE
                    }
                })
                collectAnimView.setAnimation("anim_collect_tap.json")
                collectAnimView.playAnimation()
            } else {
                // The image switches to uncollected at the animation's start, not before.
                val anim = AnimationFactory.createScaleAnimator(collectIcon, false)
                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        listener?.onAnimationEnd(animation)
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        listener?.onAnimationCancel(animation)
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        collectIcon.setImageResource(R.drawable.immersion_collect)
                    }
                })
                anim.start()
            }
        }
    }

    /**
     * Keeps the current icon while the controller has no current track.
     */
    fun refreshVideoSwitchIcon() {
        if (PlayerController.instance.currentTrack == null) return
        if (PlayerController.instance.isPlayCacheEnabled) {
            videoSwitchIcon.setImageResource(R.drawable.immersion_video_open)
        } else {
            videoSwitchIcon.setImageResource(R.drawable.immersion_video_closed)
        }
    }

    /**
     * The spinner shows and rotates for the stalled and network-start states. It hides for the
     * playable, network-fail and network-success states.
     */
    fun updateLoadingState(loadingState: PlayerController.LoadingState) {
        when (loadingState) {
            PlayerController.LoadingState.LOAD_STATE_STALLED, PlayerController.LoadingState.LOAD_STATE_NET_START -> {
                loadingIcon.visibility = VISIBLE
                loadingRotateAnimator.start()
            }
            PlayerController.LoadingState.LOAD_STATE_PLAYABLE, PlayerController.LoadingState.LOAD_STATE_NET_FAIL -> {
                loadingIcon.visibility = GONE
                loadingRotateAnimator.end()
            }
            PlayerController.LoadingState.LOAD_STATE_NET_SUCCESS -> {
                loadingIcon.visibility = GONE
                loadingRotateAnimator.end()
            }
        }
    }

    /**
     * Returns the page to a blank state for a new track. Lyric, bubbles, video surface, progress
     * and time labels are cleared, and the controls snap back to shown without animation. With
     * position 1 and no clipped entry pending, the hide timer starts right away.
     */
    fun resetLyricState() {
        lyric = null
        lyricView.visibility = GONE
        lyricView.resetScroll()
        reportLyricErrorIcon.visibility = INVISIBLE
        reportNoLyricText.visibility = INVISIBLE
        reportNoLyricText.alpha = 1f
        clearPopComments()
        animateControls()
        textureView.visibility = GONE
        progressSeekBar.progress = 0
        progressSeekBar.secondaryProgress = 0
        durationText.text = formatTime(0)
        playedTimeText.text = formatTime(0)

        if (this.position == 1 && !needPlayAnimation) {
            this.scheduleAutoHideTask()
        }
    }

    /**
     * Zeroes every offset the show and hide animators write; the non-animated show uses this.
     */
    private fun resetPositions() {
        bottomAreaView.translationY = 0f
        popContainer.translationY = 0f
        otherActionView.translationY = 0f
        collectAnimView.translationY = 0f
        collectLongAnimView.translationY = 0f
        bottomMaskView.translationY = 0f
        topActionView.translationY = 0f
        loadingIcon.translationY = 0f
    }

    /**
     * Counts of zero or less give an empty string and counts below 1000 the plain number. Larger
     * counts get one decimal with a K or M suffix: 1500 gives "1.5 K" and 2300000 gives "2.3 M".
     */
    private fun formatCount(count: Int): String {
        val c = count.toFloat()
        return when {
            c <= 0 -> ""
            c < 1000 -> count.toString()
            else -> {
                val (value, unit) = if (c in 1000f..999999f) c / 1000f to "K" else c / 1000000f to "M"
                "%.1f".format(value) + " " + unit
            }
        }
    }

    /**
     * Runs from the LiveData observer and does nothing without a value. Texts, counters, download
     * state, play state and the loop icon are always refreshed. Covers and the collect icon change
     * only when they differ from the currentTrack snapshot, which is updated last.
     */
    fun updateTrackInfo() {
        val track = liveTrack?.value ?: return

        songNameText.text = track.getName()

        val artistName = track.getAllArtistName()
        songAuthorText.text = artistName

        // The right-arrow drawable appears only when there is an artist name.
        if (artistName.isNullOrEmpty()) {
            songAuthorText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            songAuthorText.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.arrow_right), null)
        }

        commentNumText.text = formatCount(track.getCountComment())
        collectNumText.text = formatCount(track.getCountCollected())
        sharedNumText.text = formatCount(track.getCountShared())

        val media = MediaManager.getMedia(track.getVid(), 1)
        val status = media.fileStatus
        // Status 3 is downloaded, and status 1 or 2 downloading.
        updateDownloadIcon(status == 3, status == 1 || status == 2)

        setTrackDownloadAlpha(!DownloadQuotaManager.isDownloadAllowed())

        playButtonIcon.isSelected = PlayerController.instance.isPlaying

        refreshLoopModeIcon()

        // True on the first bind, or when the immersion image, default background or album cover
        // URL differs. A missing album cover counts as empty, so null and "" compare equal for
        // that one only.
        val flowsChanged = this.currentTrack == null || (
                track.getImmersionImage()?.getImgUrl() != this.currentTrack?.getImmersionImage()?.getImgUrl() ||
                        track.getDefaultBgPic()?.getImgUrl() != this.currentTrack?.getDefaultBgPic()?.getImgUrl() ||
                        (track.getAlbum()?.urlPic?.getImgUrl() ?: "") != (this.currentTrack?.getAlbum()?.urlPic?.getImgUrl()
                        ?: ""))

        if (flowsChanged) {
            updateCoverImages()
        }

        val isCollected = track.isCollected()
        val wasCollected = this.currentTrack?.isCollected() == true

        // The collect icon is set without animation on the first bind or when the collected flag
        // flips.
        if (this.currentTrack == null || isCollected != wasCollected) {
            updateCollectState(isCollected, false, null)
        }

        refreshVideoSwitchIcon()

        // The snapshot is a separate Track created once and then overwritten through copyFrom on
        // each update.
        if(this.currentTrack == null) {
            this.currentTrack = Track()
        }

        this.currentTrack?.copyFrom(track)
    }

    /**
     * Returns without a bound track, and a track whose isStateReady is true only gets the default
     * drawable on ivFrame. With isPlayCacheEnabled true, a track with an immersion vid uses the
     * immersion image or the default drawable. Without one, it falls back from the default
     * background to the album cover to the drawable. With the flag false the same fallback
     * applies, and the cover frame shows, fading in when anim is set, only if lyrics exist.
     */
    private fun updateCoverImages(anim: Boolean = false) {
        val track = liveTrack?.value ?: return
        val immersionUrl = track.getImmersionImage()?.getImgUrl()
        val defaultBgPicUrl = track.getDefaultBgPic()?.getImgUrl()
        val coverPicUrl = track.getAlbum()?.urlPic?.getImgUrl() ?: ""

        if (track.isStateReady()) {
            ivFrame.loadResourceImage(R.drawable.immersion_default, false)
            return
        }

        this.ivCoverFrame.setBlurEnable(3)

        if (PlayerController.instance.isPlayCacheEnabled) {
            // In this mode the blurred cover frame is kept fully transparent.
            ivCoverFrame.alpha = 0f
            if (track.getImmersionVid().isNullOrEmpty()) {
                when {
                    !defaultBgPicUrl.isNullOrEmpty() -> {
                        ivFrame.setTag(R.id.image_content_uri, null)
                        ivFrame.setUrl(defaultBgPicUrl)
                        ivCoverFrame.setTag(R.id.image_content_uri, null)
                        ivCoverFrame.setUrl(defaultBgPicUrl)
                    }
                    !coverPicUrl.isNullOrEmpty() -> {
                        ivFrame.setTag(R.id.image_content_uri, null)
                        ivFrame.setUrl(coverPicUrl)
                        ivCoverFrame.setTag(R.id.image_content_uri, null)
                        ivCoverFrame.setUrl(coverPicUrl)
                    }
                    else -> {
                        ivFrame.loadResourceImage(R.drawable.immersion_default, false)
                        ivCoverFrame.loadResourceImage(R.drawable.immersion_default, false)
                    }
                }
            } else {
                if (immersionUrl.isNullOrEmpty()) {
                    ivFrame.loadResourceImage(R.drawable.immersion_default, false)
                    ivCoverFrame.loadResourceImage(R.drawable.immersion_default, false)
                } else {
                    ivFrame.setTag(R.id.image_content_uri, null)
                    ivFrame.setUrl(immersionUrl)
                    ivCoverFrame.setTag(R.id.image_content_uri, null)
                    ivCoverFrame.setUrl(immersionUrl)
                }
            }
        } else {
            if (hasLyric()) {
                if (ivCoverFrame.visibility != VISIBLE) {
                    ivCoverFrame.visibility = View.VISIBLE
                }
                animateCoverFadeIn(anim)
            } else {
                ivCoverFrame.visibility = View.INVISIBLE
            }

            when {
                !defaultBgPicUrl.isNullOrEmpty() -> {
                    ivFrame.setTag(R.id.image_content_uri, null)
                    ivFrame.setUrl(defaultBgPicUrl)
                    ivCoverFrame.setTag(R.id.image_content_uri, null)
                    ivCoverFrame.setUrl(defaultBgPicUrl)
                }
                !coverPicUrl.isNullOrEmpty() -> {
                    ivFrame.setTag(R.id.image_content_uri, null)
                    ivFrame.setUrl(coverPicUrl)
                    ivCoverFrame.setTag(R.id.image_content_uri, null)
                    ivCoverFrame.setUrl(coverPicUrl)
                }
                else -> {
                    ivFrame.loadResourceImage(R.drawable.immersion_default, false)
                    ivCoverFrame.loadResourceImage(R.drawable.immersion_default, false)
                }
            }
        }
    }

    /**
     * Does nothing when anim is false or a fade is already running. Otherwise ivCoverFrame's alpha
     * goes from 0 to 1 over 300 ms.
     */
    private fun animateCoverFadeIn(anim: Boolean) {
        if (anim) {
            if (coverFadeAnimator?.isRunning == true) return
            coverFadeAnimator = ValueAnimator.ofFloat(0f, 1f)
            coverFadeAnimator?.addUpdateListener { ivCoverFrame.alpha = it.animatedValue as Float }
            coverFadeAnimator?.duration = fadeDuration
            coverFadeAnimator?.start()
        }
    }

    /**
     * With fewer than two sentences it clears the view and hides the error icon. Otherwise it
     * finds the first sentence active at the controller's position. lineIndex is that sentence's
     * index, or -1 when none matches, and tempSetence records the active sentence so a line change
     * can be detected.
     */
    private fun updateLyricView() {

        val position = PlayerController.instance.currentPosition

        val sentences = lyric?.sentences
        if (sentences == null || sentences.size < 2) {
            lyricView.setLyrics(-1, null)
            reportLyricErrorIcon.visibility = INVISIBLE
            return
        }

        // The first time lines show, the no-lyric prompt is hidden, and the error icon appears
        // only with isPlayCacheEnabled false.
        if (lyricView.visibility != View.VISIBLE) {
            lyricView.visibility = View.VISIBLE
            reportNoLyricText.visibility = INVISIBLE
            if (!PlayerController.instance.isPlayCacheEnabled) {
                reportLyricErrorIcon.visibility = View.VISIBLE
            }
        }

        var lineIndex = 0
        var changed = false
        var matched = false
        for (sentence in sentences) {
            if (sentence.isActiveAt(position)) {
                matched = true
                if (tempSetence == null) {
                    changed = true
                    tempSetence = sentence

                } else {
                    if (tempSetence != sentence) {
                        changed = true
                        tempSetence = sentence
                    }
                }
                break
            } else {
                lineIndex++
            }
        }
        // no sentence is active at the current position
        if (!matched) {
            lineIndex = -1
        }

        // Index 0 or no match sets the first line without animation, e.g. before the first
        // timestamp. A later index animates only when the active sentence changed, e.g. a move
        // from index 2 to 3 calls animateToLine(3).
        if (lineIndex <= 0) {
            lyricView.setLyrics(0, sentences.map { it.text })
        } else if (changed) {
            lyricView.animateToLine(lineIndex, sentences.map { it.text })
        }
    }

    /**
     * true selects the immersion height for the lyric view; callers derive it from
     * isPlayCacheEnabled.
     */
    fun setLyricImmersion(isImmersion: Boolean) {
        lyricView.setLyricViewHeight(isImmersion)
    }

    /**
     * Values over 3600000 ms (one hour) or below zero are replaced by 0 before formatting with the
     * mm:ss pattern. For example, 3700000 prints as zero time.
     */
    fun formatTime(timeMs: Int): String {
        var safeTime = timeMs
        if (timeMs > 3600000L || timeMs < 0) {
            safeTime = 0
        }
        return TimeFormatter.formatTime(safeTime.toLong(), "mm:ss")
    }

    /**
     * The sentence last found active by updateLyricView; it is left unchanged when no sentence
     * matches.
     */
    var tempSetence: Sentence? = null

    /**
     * While the user drags, or isPlayingTrack holds for the playing track, the time label follows
     * the bar rather than the controller. For example, progress 250 of max 1000 with a 200000 ms
     * duration shows 50000 ms. Otherwise the bar and label follow the controller, with NaN mapped
     * to 0. Secondary progress is volume2 times max, again with NaN mapped to 0.
     */
    private fun updateProgress() {

        if (seeking || PlayerController.instance.isPlayingTrack(PlayerController.instance.getPlayingTrack())) {
            val playedPercent = progressSeekBar.progress.toFloat() / progressSeekBar.max

            this.playedTimeText.text = this.formatTime(
                (playedPercent * PlayerController.instance.duration).roundToInt()
            )
        } else {
            playedTimeText.text = formatTime(PlayerController.instance.currentPosition)
            val f = PlayerController.instance.progressPercent * progressSeekBar.getMax()
            progressSeekBar.setProgress(if (f.isNaN()) 0 else f.roundToInt())
        }

        durationText.text = formatTime(PlayerController.instance.duration)
        val secondary = (PlayerController.instance.volume2 * progressSeekBar.max).let { if (it.isNaN()) 0 else it.roundToInt() }
        progressSeekBar.setSecondaryProgress(secondary)
    }

    /**
     * True between touch start and stop on the seek bar, so updateProgress stops overwriting the
     * bar.
     */
    private var seeking = false

    /**
     * Fade, slide and auto-hide durations in milliseconds.
     */
    private val fadeDuration = 300L
    private val slideDuration = 500L
    private val hideDelay = 3000L

    /**
     * The current control and cover animators, kept so a new show, hide or fade can check or
     * cancel the running one.
     */
    private var topAnimator: ValueAnimator? = null
    private var coverFadeAnimator: ValueAnimator? = null
    private var bottomAnimator: ValueAnimator? = null

    /**
     * Cancels the hide timer and both running slide animators, then marks the controls shown. With
     * animation they slide back and the top animator's end restarts the hide timer; without it
     * every offset snaps to 0 at once.
     */
    fun animateControls(animation: Boolean = false) {

        MainHandler.cancelWithToken(this.lyricAnimationTag)

        topAnimator?.cancel()
        bottomAnimator?.cancel()
        topbottomHide = false
        if (animation) {
            topAnimator = getShowTopAnimator()
            bottomAnimator = getShowBottomAnimator()
            topAnimator?.addListener(showListener)
            topAnimator?.start()
            bottomAnimator?.start()
        } else {
            topbottomHide = false
            resetPositions()
        }
    }

    /**
     * Cancels the timer and running slides, marks the controls hidden and sets the lyric height
     * from isPlayCacheEnabled. Only the animated form moves the bars; the other just sets the
     * flag.
     */
    fun hideControls(animation: Boolean) {
        MainHandler.cancelWithToken(this.lyricAnimationTag)
        topAnimator?.cancel()
        bottomAnimator?.cancel()
        topbottomHide = true
        setLyricImmersion(!PlayerController.instance.isPlayCacheEnabled)
        if (animation) {
            topAnimator = getHideTopAnimator()
            bottomAnimator = getHideBottomAnimator()
            topAnimator?.addListener(hideListener)
            topAnimator?.start()
            bottomAnimator?.start()
        } else {
            topbottomHide = true
        }
    }

    /**
     * Drops a pending auto-hide posted by scheduleAutoHideTask under the same token.
     */
    fun cancelAutoHide() {
        MainHandler.cancelWithToken(this.lyricAnimationTag)
    }

    /**
     * Restarts the timer only while the controls are shown.
     */
    fun restartAutoHide() {
        if (!topbottomHide) {
            scheduleAutoHideTask()
        }
    }

    /**
     * Cancelling under the same token first makes each call restart the 3000 ms countdown instead
     * of adding a second hide.
     */
    fun scheduleAutoHideTask() {
        MainHandler.cancelWithToken(this.lyricAnimationTag)
        MainHandler.postWithTokenDelayed(Runnable {
            hideControls(true)
        }, lyricAnimationTag, hideDelay)
    }

    /**
     * Only user drags seek. Progress over max gives the percent, e.g. 300 of 1000 seeks to 0.3,
     * and the display refreshes at once. Touch start stops the hide timer and touch stop restarts
     * it.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser && seekBar != null) {
                val nextPercent = progress.toFloat() / seekBar.max
                PlayerController.instance.seekToPercent(nextPercent)
                refreshPlayback()
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            seeking = true
            MainHandler.cancelWithToken(lyricAnimationTag)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            seeking = false
            scheduleAutoHideTask()
        }
    }

    private var defaultDuration = 500L

    /**
     * While drawering is true, drawChild applies drawerAlpha to the children on every frame.
     */
    var drawering = false
    var drawerAlpha = 0f
    /**
     * Makes the cover frame visible if it was invisible, stores the flag and alpha, and sets the
     * close and more icons' alpha directly. It then invalidates so drawChild applies the alpha to
     * the rest.
     */
    fun applyDrawerState(alpha: Float, drawer: Boolean = true) {
        if (this.ivCoverFrame.visibility == INVISIBLE) {
            this.ivCoverFrame.visibility = VISIBLE
        }
        drawering = drawer
        drawerAlpha = alpha
        this.closeIcon.alpha = alpha
        this.moreIcon.alpha = alpha
        invalidate()
    }

    /**
     * Stops the spinner and download rotation, removes the forever observer, and cancels bubble
     * timers and animations before the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        loadingRotateAnimator.cancel()
        stopDownloadRotation()
        this.liveTrack?.removeObserver(trackChangedObserver)
        clearPopComments()
        super.onDetachedFromWindow()
    }

    /**
     * An empty list is ignored and the old queue is kept. Otherwise the queue is replaced and
     * display restarts from its first comment.
     */
    fun setPopList(popList: List<CommentInfo>) {
        if (!popList.isEmpty()) {
            popComments.clear()
            popComments.addAll(popList)
            clearPopComments(true)
        }
    }

    /**
     * Does nothing with an empty queue. Timing depends on isPlayCacheEnabled: false gives 2000 ms
     * before scrolling, a fade-out at 4120 ms and a limit of 1; true gives 1300 ms, 7800 ms and 4.
     * Each call removes the front comment and inflates its bubble.
     */
    fun showNextPopComment() {
        val comments = popComments
        if (comments.size > 0) {
            val isNotCached = !PlayerController.instance.isPlayCacheEnabled
            val showDur = if (isNotCached) 2000L else 1300L
            val fadeOutDelay = if (isNotCached) 4120L else showDur * 6
            val maxCount = if (isNotCached) 1 else 4

            // Removes only the oldest bubble per call, so the container holds up to limit plus one
            // bubbles, e.g. two when the limit is 1.
            if (popContainer.childCount > maxCount) {
                popContainer.removeViewAt(0)
            }

            val comment = comments.removeAt(0)
            val inflater = LayoutInflater.from(this@ImmersionPlayerLayout.context)
            val pop = inflater.inflate(R.layout.item_immersiom_pop,
                    this@ImmersionPlayerLayout.popContainer,
                    false)

            val head = pop.findViewById<AsyncImageView>(R.id.ivPopHead)

            val content = pop.findViewById<TextView>(R.id.tvPopContent)
            val contentLayout = pop.findViewById<View>(R.id.llPop)

            content.text = comment.content
            head.setUrl(comment.user.urlAvatar.getImgUrl(head))
            // Tapping a bubble opens comments for the bound track, passing the comment id as
            // content.
            contentLayout.setOnClickListener {
                val track = liveTrack?.value ?: return@setOnClickListener
                onViewClickedListener?.onCommentClicked(track, comment.id)
            }

            // The bubble is first added to the transfer container so it gets laid out. The posted
            // block runs afterwards and reads its real height.
            popContainerTransfer.addView(pop)
            popContainerTransfer.post({
                val h = pop.height
                popContainerTransfer.removeAllViews()
                // Example: a 120 px bubble sets scrollY to -120 before it is added. After showDur
                // the scroll animates from the then-current scrollY to that value plus 120,
                // sliding the bubble into place.
                popContainer.scrollY = -h

                // A view can have only one parent, and addView throws otherwise, so the bubble is
                // detached first. If it still has a parent, it is not added at all.
                val p = pop.parent
                if (p is ViewGroup) {
                    p.removeView(pop)
                }

                if (pop.parent != null) {
                    var param = JSONObject()
                    try {
                        param.put("removeView_success", "false")
                        param.put("library_load_exception", pop.parent.toString())

                        com.bytedance.framwork.core.monitor.e.a("anote_pop_removeView", param)
                    } catch (ex: Exception) {
                    }

                } else {
                    popContainer.addView(pop)

                    var start = popContainer.scrollY
                    var end = start

                    // Both timers use the pop token, so clearPopComments cancels them.
                    MainHandler.postWithTokenDelayed(Runnable {
                        start = popContainer.scrollY
                        end = start + h
                        animatePopScroll(start, end, pop)
                    }, popAnimationTag, showDur)

                    MainHandler.postWithTokenDelayed(Runnable {
                        fadeOutPop(pop)
                    }, popAnimationTag, fadeOutDelay)
                }
            })
        }
    }

    /**
     * Cancels pending bubble timers, empties both containers, and stops the current scroll and
     * fade animators. The scroll listener is removed before cancel because cancel also delivers
     * onAnimationEnd, which would otherwise start the next bubble. With true it then shows the
     * next queued comment; the queue itself is not cleared here.
     */
    fun clearPopComments(isClearGlobalComments: Boolean = false) {
        MainHandler.cancelWithToken(this.popAnimationTag)
        popContainer.removeAllViews()
        popContainerTransfer.removeAllViews()
        popEnterAnimator?.removeListener(popEnterAnimatorListener)
        popEnterAnimator?.cancel()
        popExitAnimator?.cancel()

        if (isClearGlobalComments) {
            showNextPopComment()
        }

    }

    var popExitAnimator: ValueAnimator? = null
    var popEnterAnimator: ValueAnimator? = null

    /**
     * Drives a 1→0 value over 500 ms into FadeOutUpdateListener for this bubble. popExitAnimator
     * refers to the most recent one.
     */
    private fun fadeOutPop(pop: View) {

        popExitAnimator = ValueAnimator.ofFloat(1f, 0f)
        popExitAnimator?.addUpdateListener(FadeOutUpdateListener(pop))
        popExitAnimator?.duration = 500
        popExitAnimator?.interpolator = LinearInterpolator()
        popExitAnimator?.start()
    }

    /**
     * Scrolls the container from start to end over 500 ms and attaches popEnterAnimatorListener to
     * chain the next bubble. Separately, it runs a 600 ms 0→1 value into PopAlphaUpdateListener
     * for the bubble.
     */
    private fun animatePopScroll(start: Int, end: Int, pop: View) {
        popEnterAnimator = ValueAnimator.ofInt(start, end)
        popEnterAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Int
                popContainer.scrollY = value
            }
        })
        popEnterAnimator?.addListener(popEnterAnimatorListener)
        popEnterAnimator?.duration = 500
        popEnterAnimator?.interpolator = EaseInterpolator(3)
        popEnterAnimator?.start()

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener(PopAlphaUpdateListener(pop))
        animator.duration = 600
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    var onAnimationEndListener: AnimationEndListener? = null

    /**
     * Reports when the lyric-mode enter or exit animation ends naturally; cancelled runs do not
     * report.
     */
    interface AnimationEndListener {
        fun onExitFinished()
        fun onEnterFinished()
    }

    /**
     * Receives the user actions from bindClickListeners and the bubbles. Within this class, each
     * callback that takes a track fires only when the LiveData holds one.
     */
    interface OnViewClickedListener {
        fun onCloseClicked()

        fun onPlayClicked()

        /**
         * content defaults to empty; bubble taps pass the comment id in it.
         */
        fun onCommentClicked(track: Track, content: String = "")

        fun onShareClicked(track: Track)

        fun onDownloadClicked(track: Track)

        fun onAddToPlaylist()

        fun onVideoOn()
        fun onVideoOff()

        fun onTrackInfoClicked(track: Track)

        fun onMoreClicked(hasLyric: Boolean)

        fun onLoopModeChanged()

        fun onCollectAnimationEnd(track: Track, view: View)

        fun onLyricLongPressed(lineIndex: Int)

        fun onReportNoLyric()

        fun onReportLyricError()
    }
}
