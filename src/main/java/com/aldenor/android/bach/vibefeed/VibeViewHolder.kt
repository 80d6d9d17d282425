/*
 * A RecyclerView view holder for one vibe in a feed. It binds the vibe's video, background track
 * and like state to the item's views. It drives a VibePlayer on a surface and turns each player
 * state into changes to the loading, pause and error views, a spinning disc, a song animation and
 * a seek bar. Touches on the video surface either count as a double-tap like or send a delayed
 * handler message that toggles playback through the adapter. bind must run before any click or
 * tap, because both read itemView.tag as the vibe; the tap flags live in the companion object and
 * are shared by every holder.
 */
package com.aldenor.android.bach.vibefeed

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Build
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.datalog.datalogevents.vibe.VideoOverStatus
import com.aldenor.android.bach.common.datalog.datalogevents.vibe.VideoPlayAction
import com.aldenor.android.bach.common.db.OwnerVibe as Vibe
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.vibefeed.player.PlayerStateListener
import com.aldenor.android.bach.vibefeed.player.VibePlayer
import com.aldenor.android.common.image.AsyncImageView
import java.lang.ref.WeakReference

/**
 * screenHeight is read only in init, to size the video surface and the poster image.
 */
class VibeViewHolder(view: View, actionListener: VibeFeedActionListener, playerMgr: VibeFeedAdapter, screenHeight: Int) : RecyclerView.ViewHolder(view), View.OnClickListener, PlayerStateListener {

    private val shareIcon = view.findViewById<ImageView>(R.id.ivShareIcon)
    private val nameText = view.findViewById<TextView>(R.id.tv_name)
    val likeIcon: LottieAnimationView = view.findViewById<LottieAnimationView>(R.id.ivPraiseIcon)
    val icon: ImageView = view.findViewById<ImageView>(R.id.ivIcon)
    private val loadingBar = view.findViewById<ProgressBar>(R.id.pbLoading)
    private val fullSongIcon = view.findViewById<ImageView>(R.id.ivFullSong)
    private val pauseIcon = view.findViewById<ImageView>(R.id.ivPause)
    private val songAnimation = view.findViewById<LottieAnimationView>(R.id.lottie_song)
    private val holderImage = view.findViewById<AutoScaleAsyncImageView>(R.id.ivHolder)
    private val itemShadow = view.findViewById<View>(R.id.item_shadow)
    private val errorIcon = view.findViewById<View>(R.id.ivError)
    private val surfaceView = view.findViewById<AutoScaleSurfaceView>(R.id.svVideo)
    private val discLayout = view.findViewById<ConstraintLayout>(R.id.cdLayout)
    private val coverImage = view.findViewById<AsyncImageView>(R.id.ivCover)
    /**
     * Null until the first bind, so player callbacks that arrive before binding skip the listener
     * reports.
     */
    private var vibe: Vibe? = null
    private val seekBar = view.findViewById<ProgressBar>(R.id.playingSeek)
    private val doubleAnimation = view.findViewById<LottieAnimationView>(R.id.doubleAnim)
    /**
     * Adapter index set by bind; passed back to playerManager on taps and compared with the play
     * position for the shadow.
     */
    private var position = 0
    private val playerManager: VibeFeedAdapter
    /**
     * Set by setPlayAction, reported through onVideoPlay, and reset to AutoPlay when playback
     * restarts after finishing.
     */
    var currentAction: VideoPlayAction = VideoPlayAction.AutoPlay
        private set
    val actionListener: VibeFeedActionListener

    private var isPlaying = false
    /**
     * Previous down and up events, kept as copies made with MotionEvent.obtain because the event
     * passed to a touch listener may be reused after the callback; DoubleTapDetector compares
     * against them.
     */
    private var downEvent: MotionEvent? = null
    private var upEvent: MotionEvent? = null
    private var upX = 0f
    private var upY = 0f
    private var downX = 0f
    private var downY = 0f
    /**
     * Last state seen by onStateChanged, used there to spot a move from 5 back to 3.
     */
    private var playerState = 0
    private val videoPlayer = VibePlayer(surfaceView)
    /**
     * Spins the disc layout; init makes it a linear 6-second turn that repeats forever.
     */
    private val rotateAnimator = ObjectAnimator.ofFloat(discLayout, "rotation", 0f, 360f)
    private val likeTapFile = "anim_like_vibes_tap.json"
    private val playingFile = "common_playing_white.json"
    private val doubleLikeFile = "vibes_like_double.json"
    /**
     * Returns true for every event, so the surface consumes all touches itself.
     */
    private val touchListener = View.OnTouchListener { v: View?, event: MotionEvent? ->
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A new press cancels any pending single-tap message, so the first tap of a
                    // double tap never toggles playback.
                    if (playHandler?.hasMessages(1) == true) {
                        playHandler?.removeMessages(1)
                    }
                    downX = event.x
                    downY = event.y
                    // A double tap always sets the like to true rather than toggling it, so
                    // double-tapping an already liked vibe reports true again.
                    if (DoubleTapDetector.isDoubleTap(downEvent, upEvent, event, itemView.context)) {
                        doubleTapLiking = true
                        playDoubleLikeAnimation(doubleAnimation)

                        val vibe = itemView.tag as Vibe
                        vibe.myVibeStat = true
                        actionListener.onVibeStateChanged(vibe.myVibeStat, vibe.vibeId)
                        playLikeTapAnimation(likeIcon)
                    } else {
                        doubleTapLiking = false
                        // A single tap is handled later unless a second tap arrives first.
                        playHandler?.sendEmptyMessageDelayed(1, DoubleTapDetector.doubleTapTimeout)
                    }
                    // Saved after the check, so the next down is compared with this one.
                    downEvent = MotionEvent.obtain(event)
                }
                MotionEvent.ACTION_UP -> {
                    upX = event.x
                    upY = event.y
                    upEvent = MotionEvent.obtain(event)
                    // The threshold is 15 * 0.28 = 4.2 pixels on either axis. For example, a press
                    // at (100, 100) released at (103, 102) stays within it, so isClick is false
                    // and tapDetected is true.
                    val isClick = (Math.abs(upY - downY) > 15 * 0.28f
                                   || Math.abs(upX - downX) > 15 * 0.28f)
                    tapDetected = !isClick
                }
            }
        }
        true
    }
    /**
     * Created only when actionListener is a Fragment; when it is null, every playHandler?. call
     * does nothing, so single taps never toggle playback and no progress loop runs.
     */
    private var playHandler: PlaybackProgressHandler? = null

    // Message 1: delayed single-tap check, message 2: playback progress tick.
    private class PlaybackProgressHandler(fragment: Fragment, private val mHolder: VibeViewHolder) : Handler() {
        private val mFragmentRef: WeakReference<*> = WeakReference<Any?>(fragment)

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Message 1 toggles only when the last press was not a double tap and the last release
            // was still. Message 2 sets the seek bar and reposts progressTask, which sends message
            // 2 after another 100 ms, so the bar updates about every 200 ms until the handler is
            // cleared.
            when (msg?.what) {
                1 -> {
                    if (!doubleTapLiking && tapDetected) {
                        mHolder.togglePlayback()
                        // Cleared so that one tap is acted on only once.
                        tapDetected = false
                    }
                }
                2 -> {
                    mHolder.seekBar.progress = msg!!.arg1
                    postDelayed(mHolder.progressTask, 100)
                }
                else -> {
                }
            }
        }
    }

    init {
        videoPlayer.setPlayerListener(this)
        shareIcon.setOnClickListener(this)
        icon.setOnClickListener(this)
        fullSongIcon.setOnClickListener(this)
        pauseIcon.setOnClickListener(this)
        itemShadow.setOnClickListener(this)
        loadingBar.setOnClickListener(this)
        songAnimation.setAnimation(playingFile)
        errorIcon.setOnClickListener(this)
        // Leaves room for three like-icon heights. For example, a 1920-pixel screen with a
        // 120-pixel icon gives 1920 - 360 = 1560.
        surfaceView.mAvailableHeight = screenHeight - likeIcon.layoutParams.height * 3
        holderImage.mAvailableHeight = surfaceView.mAvailableHeight
        surfaceView.setOnTouchListener(touchListener)

        rotateAnimator.duration = 6000
        rotateAnimator.interpolator = LinearInterpolator()
        rotateAnimator.repeatCount = ValueAnimator.INFINITE
        rotateAnimator.repeatMode = ValueAnimator.RESTART

        this.actionListener = actionListener
        this.playerManager = playerMgr

        // The Fragment doubles as the handler's reference object.
        if (this.actionListener is Fragment) {
            playHandler = PlaybackProgressHandler(this.actionListener, this)
        }
    }

    override fun onClick(v: View) {
        val vibe = itemView.tag as Vibe
        when (v.id) {
            R.id.ivShareIcon -> {
                actionListener.onItemDislike(vibe)
            }
            // Pauses the global music player first, so background music and the video do not play
            // together.
            R.id.item_shadow, R.id.ivPause -> {
                if (PlayerController.instance.isPlaying()) {
                    PlayerController.instance.pause()
                }
                playerManager.playVideo(VideoPlayAction.ClickPage, position)
            }
            R.id.ivError -> {
                playerManager.playVideo(VideoPlayAction.ClickPage, position)
            }
            // Tapping the loading spinner reports a Pause status through the adapter.
            R.id.pbLoading -> {
                playerManager.onVideoStatusChanged(VideoOverStatus.Pause)
            }
            R.id.ivFullSong -> {
                // A background track without a vid only shows a toast; bind greys out this icon in
                // the same case.
                if (TextUtils.isEmpty(vibe.bgTrack?.getVid())) {
                    ToastUtil.showMessageRes(R.string.warning_no_copyright)
                } else {
                    actionListener.onItemClick(vibe)
                    videoPlayer.pause()
                }
            }
            R.id.ivIcon -> {
                // Unliking swaps the icon at once; liking plays the tap animation, whose end
                // handler sets the liked icon.
                vibe.myVibeStat = !vibe.myVibeStat
                actionListener.onVibeStateChanged(vibe.myVibeStat, vibe.vibeId)
                if (vibe.myVibeStat) {
                    playLikeTapAnimation(likeIcon)
                } else {
                    icon.setImageResource(R.drawable.ic_like_vibe_normal)
                    icon.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Hides the like icon while the Lottie view plays and restores it as liked at the end. Old
     * listeners are removed first so repeated taps do not stack callbacks on the reused view.
     */
    private fun playLikeTapAnimation(animationView: LottieAnimationView) {
        animationView.visibility = View.VISIBLE
        animationView.setAnimation(likeTapFile)
        animationView.playAnimation()
        animationView.removeAllAnimatorListeners()
        animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                icon.visibility = View.VISIBLE
                icon.setImageResource(R.drawable.liked_vibe)

                animationView.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                icon.visibility = View.GONE
            }
        })
    }

    /**
     * Shows the view when its animation starts and hides it when the animation ends.
     */
    private class VisibilityAnimatorListener(private val view: LottieAnimationView) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            view.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Plays the double-tap overlay, which hides itself when it finishes.
     */
    private fun playDoubleLikeAnimation(view: LottieAnimationView) {
        view.visibility = View.VISIBLE
        view.setAnimation(doubleLikeFile)
        view.playAnimation()
        view.removeAllAnimatorListeners()
        view.addAnimatorListener(VisibilityAnimatorListener(view))
    }

    /**
     * Sets the tag that onClick and the touch listener read, and resets the per-track views so a
     * recycled holder does not keep the previous vibe's values.
     */
    fun bind(vibe: Vibe, position: Int, playPosition: Int) {
        this.vibe = vibe
        this.position = position
        val videoInfo = vibe.videoInfo
        videoPlayer.setSource(videoInfo.vid, videoInfo.width, videoInfo.height)
        shareIcon.visibility = if (TextUtils.isEmpty(vibe.title)) View.GONE else View.VISIBLE

        val img = vibe.videoInfo
        holderImage.setVideoSize(img.width, img.height)
        surfaceView.setVideoSize(img.width, img.height)
        itemView.tag = vibe
        holderImage.setUrl(img.posterUri.getOriginImgUrl())

        val track = vibe.bgTrack
        // Defaults are name cleared, cover cleared and full-song icon greyed; they remain when the
        // vibe has no background track.
        nameText.text = ""
        coverImage.setUrl("")
        fullSongIcon.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        if (track != null) {
            // If the name or the artist is empty, nameText stays empty.
            if (!TextUtils.isEmpty(track.getName()) &&
                !TextUtils.isEmpty(track.getAllArtistName())) {
                // For example, track "Song" by "Band" shows as "Song · Band".
                nameText.text = track.getName() + " \u00b7 " + track.getAllArtistName()
            }

            if (TextUtils.isEmpty(track.getVid())) {
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                val filter = ColorMatrixColorFilter(matrix)
                fullSongIcon.colorFilter = filter
            } else {
                fullSongIcon.clearColorFilter()
            }
            // The cover is loaded only when both the album and its urlPic are non-null; otherwise
            // it stays cleared.
            track.getAlbum()?.run {
                urlPic?.run {
                    coverImage.setUrl(this.getSmallImgUrl())
                }
            }
        }
        val iconResID = if (vibe.myVibeStat) R.drawable.liked_vibe else R.drawable.ic_like_vibe_normal
        icon.setImageResource(iconResID)

        // Only the item at the playing position loses its shadow; updateSelection applies the same
        // rule later.
        if (position == playPosition) {
            itemShadow.visibility = View.GONE
        } else {
            itemShadow.visibility = View.VISIBLE
        }
    }

    /**
     * Builds message 2 carrying the player's current progress and sends it after 100 ms; the
     * handler's reply forms the progress loop.
     */
    private val progressTask: Runnable = object : Runnable {
        override fun run() {
            val p = playHandler?.obtainMessage()
            p?.what = 2
            p?.arg1 = videoPlayer.getProgress()
            playHandler?.sendMessageDelayed(p, 100)
        }
    }

    override fun onStateChanged(player: VibePlayer, state: Int) {
        // Going from 5 to 3 means playback restarted after finishing, which is reported as
        // AutoPlay rather than the last action.
        if (playerState == 5 && state == 3)
            currentAction = VideoPlayAction.AutoPlay
        // -1: error, 3: playing, 4: paused, 5: finished
        when (state) {
            // The poster and pause icon cover the hidden surface.
            0, 6 -> {
                loadingBar.visibility = View.GONE
                surfaceView.visibility = View.INVISIBLE
                holderImage.visibility = View.VISIBLE
                pauseIcon.visibility = View.VISIBLE
                errorIcon.visibility = View.GONE
            }
            // The spinner shows over the poster while the surface stays hidden.
            1, 7 -> {
                loadingBar.visibility = View.VISIBLE
                surfaceView.visibility = View.INVISIBLE
                holderImage.visibility = View.VISIBLE
                pauseIcon.visibility = View.GONE
                errorIcon.visibility = View.GONE
            }
            2 -> {
                loadingBar.visibility = View.VISIBLE
                surfaceView.visibility = View.VISIBLE
                holderImage.visibility = View.VISIBLE
                pauseIcon.visibility = View.GONE
                errorIcon.visibility = View.GONE
            }
            // Both states show the video. 5 reports onVideoOver with Finished, 3 reports
            // onVideoPlay, and both pause the global music player.
            3, 5 -> {
                loadingBar.visibility = View.GONE
                surfaceView.visibility = View.VISIBLE
                holderImage.visibility = View.INVISIBLE
                pauseIcon.visibility = View.GONE
                errorIcon.visibility = View.GONE
                vibe?.run {
                    if (state == 5) {
                        overStatus = VideoOverStatus.Finished
                        actionListener.onVideoOver(this, overStatus)
                    } else {
                        actionListener.onVideoPlay(this, currentAction)
                    }
                }
                PlayerController.instance.pause()
            }
            // Reports the status stored by pauseVideo, or Pause if none was set yet.
            4 -> {
                loadingBar.visibility = View.GONE
                surfaceView.visibility = View.VISIBLE
                holderImage.visibility = View.INVISIBLE
                pauseIcon.visibility = View.VISIBLE
                errorIcon.visibility = View.GONE
                rotateState = ROTATE_PAUSE
                vibe?.run {
                    actionListener.onVideoOver(this, overStatus)
                }
            }
            -1 -> {
                loadingBar.visibility = View.GONE
                surfaceView.visibility = View.INVISIBLE
                holderImage.visibility = View.VISIBLE
                pauseIcon.visibility = View.GONE
                errorIcon.visibility = View.VISIBLE
            }
            else -> {
            }
        }
        // Only state 3 counts as playing; this flag decides whether postProgressUpdate starts the
        // progress loop.
        if (state == 3) {
            songAnimation.visibility = View.VISIBLE
            songAnimation.playAnimation()
            isPlaying = true
        } else {
            songAnimation.pauseAnimation()
            isPlaying = false
        }
        updateRotation(state)
        postProgressUpdate()
        // Stored last, so the check at the top of the next call sees the previous state.
        playerState = state
    }

    private fun postProgressUpdate() {
        if (isPlaying) {
            playHandler?.post(progressTask)
        }
    }

    /**
     * Animator pause and resume exist from API 19. Below that, a pause cancels the disc and the
     * next play restarts it from zero degrees; from 19 up, it resumes from its current angle.
     */
    private fun updateRotation(state: Int) {
        when (state) {
            3 -> {
                if (rotateState == ROTATE_PAUSE) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        rotateAnimator.resume()
                    } else {
                        rotateAnimator.start()
                    }
                } else {
                    rotateAnimator.start()
                }
                rotateState = ROTATE_START
            }
            4 -> {
                if (Build.VERSION.SDK_INT >= 19) {
                    rotateAnimator.pause()
                } else {
                    rotateAnimator.cancel()
                }
                rotateState = ROTATE_PAUSE
            }
            // These states stop the disc and clear the rotation state, so the next play starts a
            // fresh rotation.
            0, 5, 6, -1 -> {
                rotateAnimator.cancel()
                rotateState = ROTATE_NONE
            }
            else -> {
            }
        }
    }

    /**
     * The status is stored for the report made when the player reaches state 4.
     */
    fun setOverStatus(status: VideoOverStatus) {
        pauseVideo(status)
    }

    /**
     * Marquee scrolling needs the text view selected, single-line and focusable. The video plays
     * only if the listener's shouldPlay accepts the action for the adapter's current index.
     */
    fun setPlayAction(action: VideoPlayAction) {
        nameText.ellipsize = TextUtils.TruncateAt.MARQUEE
        nameText.setSingleLine()
        nameText.isFocusable = true
        nameText.isFocusableInTouchMode = true
        nameText.isSelected = true
        nameText.marqueeRepeatLimit = -1
        currentAction = action
        if (actionListener.shouldPlay(action, playerManager.currentPlayIndex)) {
            playVideo(action)
        }
    }

    private var rotateState: Int = ROTATE_NONE
    private var overStatus: VideoOverStatus = VideoOverStatus.Pause
    private fun playVideo(action: VideoPlayAction) {
        videoPlayer.logState("innerPlay")
        videoPlayer.play()
    }

    /**
     * Deselecting the name stops its marquee; the status is kept for onStateChanged.
     */
    private fun pauseVideo(status: VideoOverStatus) {
        nameText.isSelected = false
        overStatus = status
        videoPlayer.logState("innerPause")
        videoPlayer.pause()
    }

    private var progressPercent = 0

    /**
     * Returns the visible share of the item, in percent, within a parent of the given height. Top
     * 600 and bottom 1400 in height 1000 give 400 * 100 / 800 = 50. Top -200 and bottom 600 give
     * 600 * 100 / 800 = 75. An item of height 0 returns 0 without dividing.
     */
    fun computeProgressPercent(height: Int): Int {
        val itemheight = itemView.height
        val top = itemView.top
        var bottom = itemView.bottom
        var visibleHeight = itemheight
        if (top < 0) {
            bottom += 0
            visibleHeight = bottom
        } else if (bottom > height) {
            bottom = height - top
            visibleHeight = bottom
        }
        if (itemheight == 0) visibleHeight = 0 else {
            progressPercent = (visibleHeight * 100) / itemheight
            visibleHeight = progressPercent
        }
        return visibleHeight
    }

    fun getBoundIndex() = position

    fun updateSelection(playPosition: Int) {
        if (position == playPosition) {
            itemShadow.visibility = View.GONE
        } else {
            itemShadow.visibility = View.VISIBLE
        }
    }

    /**
     * When the player is idle, asks the adapter to play this position; otherwise reports Pause for
     * it.
     */
    fun togglePlayback() {
        if (videoPlayer.isIdle()) {
            playerManager.playVideo(VideoPlayAction.ClickPage, position)
        } else {
            playerManager.onVideoStatusChanged(VideoOverStatus.Pause, position)
        }
    }

    /**
     * Clears every pending message and runnable, which ends both the progress loop and any pending
     * single-tap check.
     */
    fun stopProgressUpdates() {
        playHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Clears the seek bar and drops queued progress messages.
     */
    fun resetProgress() {
        seekBar.progress = 0
        playHandler?.removeMessages(2)
        songAnimation.visibility = View.INVISIBLE
    }

    /**
     * The tap flags are companion fields, so they are shared by every holder instance.
     */
    companion object {
        private const val ROTATE_PAUSE = 2
        private const val ROTATE_START = 1
        private const val ROTATE_NONE = 3
        private var doubleTapLiking = false
        private var tapDetected = false
    }
}
