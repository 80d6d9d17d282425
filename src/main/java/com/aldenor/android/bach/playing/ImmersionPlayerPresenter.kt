/*
 * Drives the immersion player page by pairing the app-wide PlayerController queue with an e_2
 * instance that draws onto the middle layout's TextureView, and by logging play, video-over,
 * play-mode, download, collect and stay-time events. onCreate picks the starting track from saved
 * state or the PlayingQueueCache handoff, registers the controller, foreground and EventBus
 * listeners, and starts playback. A PLAYBACK_STATE_START from the controller then runs
 * onCurrentTrackChanged, which tears the player down and calls prepareVideo for the new track.
 * prepareVideo rebuilds the player and loads a local file or remote player info once per track.
 * Flags shared by the engine callback and the visibility and foreground handlers decide which
 * VideoPlayEvent and VideoOverEvent pairs are sent.
 */
package com.aldenor.android.bach.playing

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.Surface
import android.view.TextureView
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.VideoId
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.comment.CommentListViewModel
import com.aldenor.android.bach.common.comment.net.CommentListResponse
import com.aldenor.android.bach.common.quality.toResolution
import com.aldenor.android.bach.common.datalog.datalogevents.StayPageEvent
import com.aldenor.android.bach.common.datalog.datalogevents.download.DownloadEvent
import com.aldenor.android.bach.common.datalog.datalogevents.group.GroupCancelCollectEvent
import com.aldenor.android.bach.common.datalog.datalogevents.group.GroupCollectEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.datalog.datalogevents.play.PlayModeEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.VideoOverEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.VideoPlayEvent
import com.aldenor.android.bach.common.datalog.paramenum.FromPlayerEnum
import com.aldenor.android.bach.common.datalog.paramenum.NetWorkEnum
import com.aldenor.android.bach.common.datalog.paramenum.PlayActionTypeEnum
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.CollectTrackEvent
import com.aldenor.android.bach.common.event.ClosePlayerEvent
import com.aldenor.android.bach.common.event.LoadLyricEvent
import com.aldenor.android.bach.common.event.LoopModeChangedEvent
import com.aldenor.android.bach.common.event.MediaErrorEvent
import com.aldenor.android.bach.common.event.NextTrackChangedEvent
import com.aldenor.android.bach.common.event.QualityEvent
import com.aldenor.android.bach.common.event.TrackLoadingEvent
import com.aldenor.android.bach.common.info.PlayerInfo
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.net.VideoEngineNetClient
import com.aldenor.android.bach.common.repository.CommentRepository
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.common.utils.ActivityTracker
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.playing.adapter.ImmersionPagerAdapter
import com.aldenor.android.bach.playing.comment.event.CommentAmountEvent
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.playing.widget.ImmersionPlayerLayout
import com.aldenor.android.bach.share.event.TrackStatus
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.SceneState
import com.bytedance.common.utility.f
import com.ss.android.messagebus.Subscriber
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.e_2
import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * Presenter for ImmersionPlayerFragment. Its lifecycle hooks must run in platform order, because
 * onCreate creates the player and the subscriptions that onDestroy removes.
 */
class ImmersionPlayerPresenter(
        val playerFragment: ImmersionPlayerFragment,
        context: Context) : BasePresenter<MvpView>(context) {

    /**
     * Runs on the Timer thread every 500 ms once onResume schedules it. It does nothing unless the
     * presenter is resumed, and it hops to the main thread before touching views.
     */
    private inner class PlaybackTimerTask : TimerTask() {
        override fun run() {
            if (isResumed) {
                postOnMainThread {
                    // Skipping the refresh while the fragment reports a touch seek keeps the
                    // periodic update from moving the progress under the user's finger.
                    if (!playerFragment.isTouchSeeking()) {
                        layout.refreshPlayback()
                    }
                }
            }
        }
    }

    /**
     * Installed by prepareVideo on the remote path. It ignores both arguments and always returns
     * the track's urlPlayerInfo with a fixed aid query parameter appended.
     */
    private class PlayUrlProvider(private val info: PlayerInfo) : com.ss.ttvideoengine.a_2 {
        override fun a(map: Map<String, String>?, i: Int): String {
            return info.urlPlayerInfo + "&aid=YOUR_APP_ID"
        }
    }

    /**
     * Observer for loadTrackInfo's fetch. It logs only when the error arrives without a Track;
     * errors that carry a Track are dropped silently.
     */
    class LoadCommentCallback : OrderedErrorHandler<Track>() {
        override fun onError(track: Track?, message: ErrorCode) {
            if (track == null) {
                f.e("loadCommentAndCollectInfo", message.message)
            }
        }
    }

    override val logTag: String = "Immersion"

    companion object

    private val firstTag = "FIRST_IMMERSION_TAG"
    val adapter = ImmersionPagerAdapter(context)
    private val trackRepository = TrackRepository()
    private val commentRepository = CommentRepository()
    /**
     * The adapter keeps three layouts: index 0 shows the previous track, index 1 the playing one,
     * and index 2 the next one. Every playback view update here goes through index 1.
     */
    private val layout = adapter.layouts.get(1)
    val commentModel = CommentListViewModel()
    /**
     * Snapshot of isPlayCacheEnabled, taken again on each track change. sendPlayEvent compares it
     * with the live value to choose an action type.
     */
    private var wasVisible = PlayerController.instance.isPlayCacheEnabled
    /**
     * Set by suspendPlayback to the cache-enabled value at that moment. resumePlayback only
     * restarts video when it is true.
     */
    private var wasPlayingBeforeHide: Boolean = false
    private var loadingState = PlayerController.LoadingState.LOAD_STATE_PLAYABLE
    private var updateTimer: Timer? = null
    private var isResumed: Boolean = false
    /**
     * Recreated by each initPlayer call and nulled by release, which is why every use goes through
     * a safe call.
     */
    private var player: e_2? = null
    /**
     * True once prepareVideo has handed a source to the current player. It blocks a second load
     * until onCurrentTrackChanged clears it.
     */
    private var hasLoadedSource = false
    /**
     * Set by the render-start callback and cleared on each track change. It tells the visibility
     * and resume paths whether frames are already on screen.
     */
    private var isPanelShown = false
    /**
     * Last state code passed to the engine's state callback. The callback compares each new code
     * against it before overwriting it.
     */
    private var playbackState = 0
    /**
     * Read by the state-0 branch of the engine callback to report a hide status. Every call to
     * release stores its argument here, so the default call resets it to false.
     */
    private var wasHidden = false
    // set while video playback is held back by suspendPlayback()
    private var isSuspended = false
    /**
     * Start and end timestamps in milliseconds whose difference becomes a VideoOverEvent's
     * duration.
     */
    private var playStartTime: Long = 0
    private var playEndTime: Long = 0
    /**
     * Last VideoPlayEvent logged. sendVideoOverEvent refuses to log without one and copies its
     * play_action_type, so an over event always follows a play event.
     */
    private var playEvent: VideoPlayEvent? = null
    /**
     * lastTrack guards onCurrentTrackChanged against repeat calls and is cleared on
     * PLAYBACK_STATE_STOPPED. currentTrack supplies the data for over events.
     */
    private var lastTrack: Track? = null
    private var currentTrack: Track? = null
    /**
     * Set only on onCreate's resume-existing-track path. It survives only the first track change,
     * when lastTrack is still null, and makes the first play event use the show action type.
     */
    private var isFirstShow: Boolean = false

    private val currentAudioData: AudioEventData?
    get() {
        val track = PlayerController.instance.getPlayingTrack()
        if (track != null) {
            return track.getAudioEventData()
        }
        return null
    }

    /**
     * Logs a VideoPlayEvent for the playing track while the app is in the foreground. It also
     * records the event in playEvent, which later over events pair with.
     */
    private fun sendPlayEvent(actionType: PlayActionTypeEnum? = null) {
        if (!ActivityTracker.isForeground) return

        val track = PlayerController.instance.getPlayingTrack()
        if (track == null) return
        val data = track.getAudioEventData() ?: return
        val videoPlayEvent = VideoPlayEvent()
        videoPlayEvent.net_type = if (AppUtil.isNonMobileConnected()) NetWorkEnum.wifi.name else NetWorkEnum.others.name
        videoPlayEvent.setAudioEventData(data)
        // With cache disabled the method returns before playEvent is assigned, so no over event
        // can follow.
        if (wasVisible && PlayerController.instance.isPlayCacheEnabled) {
            videoPlayEvent.play_action_type = data.play_action_type
        } else if (!wasVisible && PlayerController.instance.isPlayCacheEnabled) {
            videoPlayEvent.play_action_type = PlayActionTypeEnum.on
        } else {
            f.d("ImmersionPlayerPresenter", "videoPlayEvent should only be triggered when visible")
            return
        }
        playEvent = videoPlayEvent
        // Overrides are applied in a fixed order, so the last one that matches wins. Example:
        // wasVisible true, cache enabled, isFirstShow true and actionType null gives show; passing
        // PlayActionTypeEnum.foreground replaces it with foreground.
        if (!wasVisible) {
            videoPlayEvent.play_action_type = PlayActionTypeEnum.on
        }
        if (isFirstShow && wasVisible) {
            videoPlayEvent.play_action_type = PlayActionTypeEnum.show
        }
        if (actionType != null) {
            videoPlayEvent.play_action_type = actionType
        }
        videoPlayEvent.group_id = track.getImmersionVid()
        videoPlayEvent.group_type = GroupType.Gif
        // The scene state holds an empty groupId and GroupType.Gif only while logEvent runs, and
        // the page's own values are put back afterwards. fullScreen is then left set to true.
        val savedGroupId = getCurrentState().groupId
        val savedGroupType = getCurrentState().groupType
        getCurrentState().groupId = ""
        getCurrentState().groupType = GroupType.Gif
        eventLog.logEvent(videoPlayEvent)
        getCurrentState().groupId = savedGroupId
        getCurrentState().groupType = savedGroupType
        getCurrentState().fullScreen = true
    }

    private fun sendVideoOverEvent(status: VideoOverEvent.VideoOverStatus? = null) {
        // The background status is let through even when the app is no longer in the foreground,
        // so the foreground listener can report leaving.
        if (!ActivityTracker.isForeground && status != VideoOverEvent.VideoOverStatus.background) return

        if (playEvent == null) return
        val track = PlayerController.instance.getPlayingTrack()
        if (track == null) return
        // The event's audio data comes from currentTrack, but over_state is read from the playing
        // track's data. Both must be non-null, or nothing is logged.
        val data = currentTrack?.getAudioEventData() ?: return
        val data1 = track.getAudioEventData()
        if (data1 == null) return
        val event = VideoOverEvent()
        event.setAudioEventData(data)
        event.net_type = if (AppUtil.isNonMobileConnected()) NetWorkEnum.wifi.name else NetWorkEnum.others.name
        // Falls back to the unkown status when over_state is null. An explicit status argument
        // then replaces whatever this produced.
        val status1 = data1.over_state?.toVideoOverState() ?: VideoOverEvent.VideoOverStatus.unkown
        event.video_over_status = status1

        if (status != null) {
            event.video_over_status = status
        }
        event.play_action_type = playEvent!!.play_action_type
        // Example: playStartTime 10000 and playEndTime 25000 give a duration of 15000. With a
        // track duration of 60000, duration_pct is 0.25. A null or zero track duration leaves
        // duration_pct unset, which avoids dividing by zero.
        event.duration = (playEndTime - playStartTime)
        val l = currentTrack?.getDuration()
        if (l != null && l != 0L) {
            event.duration_pct = event.duration.toFloat() / l
        }
        val s = currentTrack?.getImmersionVid() ?: ""
        event.group_id = s
        event.group_type = GroupType.Gif
        val savedGroupId = getCurrentState().groupId
        val savedGroupType = getCurrentState().groupType
        getCurrentState().groupId = ""
        getCurrentState().groupType = GroupType.Gif
        eventLog.logEvent(event)
        getCurrentState().groupId = savedGroupId
        getCurrentState().groupType = savedGroupType
    }

    /**
     * Tears down any existing player and its callback, then builds a new e_2 on the application
     * context. prepareVideo calls it for every load, so each track starts from a fresh
     * configuration.
     */
    private fun initPlayer() {
        if (player != null) {
            player?.a(null as com.ss.ttvideoengine.h?)
            player?.g()
            player?.h()
        }
        player = e_2(getContext().applicationContext, 0)
        player?.a(4, 2)
        player?.a(Resolution.SuperHigh)
        // The surface is attached only if the TextureView already has one. Otherwise the
        // onSurfaceTextureAvailable listener in onCreate attaches it later.
        val surfaceTexture = layout.textureView.surfaceTexture
        if (surfaceTexture != null) {
            player?.a(Surface(surfaceTexture))
        }
        player?.a(14, 1024 * 100 * 1024)
        player?.b(true)
        player?.b(PlayerController.instance.cacheDir2.path)
        player?.a(27, 1)
        player?.a(8, 1)
        player?.a(15, 1)
        player?.a(true)
        player?.a(28, 3)
        player?.a(18, 1)
        player?.c(true)
        player?.a(21, 1)
        player?.a(VideoEngineNetClient())
        player?.a(object : com.ss.ttvideoengine.h {
            override fun a(engine: e_2?, value: Int) {
            }

            // Render-start callback. It marks the panel as shown, and when the controller's audio
            // is not playing it applies player.f(), keeping video and audio in step before making
            // the texture visible.
            override fun a(engine: e_2?) {
                f.c(logTag, "video onRenderStart")
                isPanelShown = true
                if (PlayerController.instance.isPlayCacheEnabled) {
                    if (!PlayerController.instance.isPlaying) {
                        player?.f()
                    }
                    layout.setTextureVisibility(true, false)
                }
            }

            override fun c(engine: e_2?) {}

            // Emits events from transitions between codes rather than from single codes. Example
            // sequence 1, 2, 1, 0: the first 1 sends a play event; 2 after 1 sends a pause over
            // event (hide when suspended); the second 1 sends nothing because the previous code
            // was 2; and 0 after 1 sends an over event.
            override fun b(engine: e_2?, state: Int) {
                f.c(logTag, "video playbackStateChanged $state")
                // state codes as reported by the video engine
                when (state) {
                    0 -> {
                        playEndTime = System.currentTimeMillis()
                        // Only a 0 that directly follows 1 ends a play session. A 0 arriving after
                        // 2 is not reported again, because the 2 already sent one.
                        if (playbackState == 1) {
                            if (wasHidden) {
                                sendVideoOverEvent(VideoOverEvent.VideoOverStatus.hide)
                            } else {
                                sendVideoOverEvent()
                            }
                        }
                    }
                    1 -> {
                        playStartTime = System.currentTimeMillis()
                        if (playbackState != 2) {
                            sendPlayEvent()
                        }
                    }
                    2 -> {
                        if (playbackState == 1 && PlayerController.instance.isPlayCacheEnabled) {
                            playEndTime = System.currentTimeMillis()
                            if (isSuspended) {
                                sendVideoOverEvent(VideoOverEvent.VideoOverStatus.hide)
                            } else {
                                sendVideoOverEvent(VideoOverEvent.VideoOverStatus.pause)
                            }
                        }
                    }
                }
                // Must stay after the when block, since every branch compares against the previous
                // code.
                playbackState = state
            }

            override fun d(engine: e_2?) {}

            override fun b(engine: e_2?) {}

            override fun a(engine: e_2?, width: Int, height: Int) {}

            override fun c(engine: e_2?, value: Int) {}

            override fun a(value: Int) {}

            override fun a(error: com.ss.ttvideoengine.f.a?) {}

            override fun d(engine: e_2?, value: Int) {}

        })
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: Bundle?) {
        super.onCreate(savedInstanceState, persistentState)
        // Registered before any playback starts, so the PLAYBACK_STATE_START from the play calls
        // below reaches onCurrentTrackChanged.
        PlayerController.instance.listeners.add(playerStateListener)
        ActivityTracker.addListener(foregroundListener)

        initPlayer()

        layout.textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
            }

            // Returning true lets the TextureView release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                f.c(logTag, "onSurfaceTexutreDestroyed")
                return true
            }

            // Reattaches a new Surface whenever the texture is recreated, for example after the
            // view is re-laid out.
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
                f.c(logTag, "onSurfaceTextureAvailable $width $height")
                player?.a(Surface(layout.textureView.surfaceTexture))
            }
        }

        val track = PlayerController.instance.getCurrentTrack()
        setScene(track?.getTrackId() ?: "", GroupType.Track)

        // The cached queue is a one-shot handoff. It is read and then cleared, so a later onCreate
        // without a fresh queue falls through to the current track.
        var list: ArrayList<Track>? = PlayingQueueCache.playingList
        PlayingQueueCache.clearPlayingList()

        var i = savedInstanceState?.getInt("TRACK_INDEX", 0) ?: 0
        val id = savedInstanceState?.getString("track_id", "") ?: ""
        val scene = savedInstanceState?.getParcelable<SceneState>("from_page")
        var track1 = PlayerController.instance.getPlayingTrack()

        // A saved track id wins over the cached queue. The Track built here is used only to find
        // its index through indexOfTrack, with -1 mapped to 0, and it is never added to the
        // playlist.
        if (id.isNotEmpty()) {
            list = null
            var t = trackRepository.getTrackById(id)
            if (t == null) {
                t = Track()
            }
            t.setTrackId(id)
            val dt = AudioEventData()
            if (scene != null) {
                dt.setDatalogParams(scene)
            }
            dt.group_id = t.getTrackId()
            t.setAudioEventData(dt)
            i = PlayerController.instance.indexOfTrack(t)
            if (i == -1) {
                i = 0
            }
            PlayerController.instance.setCurrentIndex(i)
            track1 = PlayerController.instance.getPlayingTrack()
        }

        if (list != null) {
            // Tracks without event data get one built from the saved scene. click_pos is set to
            // each track's list position, so entry 3 gets click_pos 3.
            for ((j, t) in list.withIndex()) {
                if (t.getAudioEventData() == null) {
                    val dt = AudioEventData()
                    if (scene != null) {
                        dt.setDatalogParams(scene)
                    }
                    dt.group_id = t.getTrackId()
                    t.setAudioEventData(dt)
                }
                t.getAudioEventData()!!.click_pos = j
            }
        }

        /**
         * 1. If has playing queue, update track list and then play.
         * 2. Otherwise, the last playing track will be played.
         */
        if (list != null && i < list.size) {
            PlayerController.instance.setPlaylist(list)
            PlayerController.instance.setCurrentIndex(i)
            PlayerController.instance.playWithNetworkCheck(getContext())
        } else {
            // With no playing track the page closes at once. This early return also skips the
            // EventBus registration at the end, so subscribers stay unregistered.
            if (track1 == null) {
                playerFragment.startPlayAnimation()
                return
            }
            //如果播放完成就不重播
            if (!PlayerController.instance.isCompleted()) {
                PlayerController.instance.playWithNetworkCheck(getContext())
            }

            isFirstShow = true
        }
        // Registered last, after the playlist and the current index are set, so sticky events
        // delivered on registration see the final track.
        EventBusHelper.register(this)
        EventBusHelper.registerSticky(this)
    }

    override fun onResume() {
        super.onResume()
        isResumed = true

        //避免重复创建Timer
        if (updateTimer == null) {
            // Non-daemon timer that fires immediately and then every 500 ms. onStop only clears
            // isResumed, so ticks continue but do nothing until onDestroy cancels the timer.
            val timer = Timer("UpdatePlaybackTimer", false)
            timer.schedule(PlaybackTimerTask(), 0, 500)
            updateTimer = timer
        }
    }

    /**
     * True only when all four hold: not suspended, cache enabled, a frame rendered, and audio
     * playing. The visibility and foreground handlers use it to decide whether a play session is
     * open and needs events.
     */
    private fun isVideoPlayable(): Boolean {
        return !isSuspended && PlayerController.instance.isPlayCacheEnabled && isPanelShown && PlayerController.instance.isPlaying
    }

    override fun onStop() {
        isResumed = false
        super.onStop()
    }

    /**
     * Called by the controller listener on PAUSED and PLAYING, and from the UI. On play it reuses
     * a loaded source, or calls prepareVideo first when none is loaded. Pause stops both the
     * controller and the player.
     */
    fun togglePlay(isPlay: Boolean) {
        f.c(logTag, "togglePlay $isPlay")
        if (isPlay) {
            val track = PlayerController.instance.getPlayingTrack() ?: return
            if (hasLoadedSource) {
                if (PlayerController.instance.isPlayCacheEnabled) {
                    player?.e()
                }
                PlayerController.instance.playWithNetworkCheck(getContext())
            } else {
                prepareVideo(track)
                PlayerController.instance.playWithNetworkCheck(getContext())
            }
        } else {
            PlayerController.instance.pause()
            player?.f()
        }
        layout.updateTrackInfo()
    }

    /**
     * Visible pages resume or load video and release the side layouts, delayed by 300 ms when the
     * panel is already shown so the control animation can run. Hidden pages close the session with
     * an off over event before applying player.f().
     */
    private fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            if (isVideoPlayable()) {
                sendPlayEvent(PlayActionTypeEnum.on)
            }
            if (isPanelShown) {
                layout.animateControls(true)
                if (PlayerController.instance.isPlaying) {
                    player?.e()
                }
                layout.postDelayed({ adapter.releaseLayouts() }, 300)
            } else {
                adapter.releaseLayouts()
                if (hasLoadedSource) {
                    if (PlayerController.instance.isPlaying) {
                        player?.e()
                    }
                } else {
                    val track = PlayerController.instance.getPlayingTrack()
                    if (track != null) {
                        prepareVideo(track)
                    }
                }
            }
        } else {
            if (isVideoPlayable()) {
                playEndTime = System.currentTimeMillis()
                sendVideoOverEvent(VideoOverEvent.VideoOverStatus.off)
            }
            player?.f()
            adapter.releaseLayouts()
            layout.animateControls(false)
        }
    }

    /**
     * Stores wasHidden before the player calls so it is in place for any state callback they
     * trigger. It then detaches the callback and drops the player, so later safe calls do nothing
     * until initPlayer runs again.
     */
    fun release(wasHidden: Boolean = false) {
        this.wasHidden = wasHidden
        player?.g()
        player?.a(null as com.ss.ttvideoengine.h?)
        player?.h()
        layout.setTextureVisibility(false, false)
        player = null
    }

    /**
     * The middle layout's liveTrack is swapped before the controller switches tracks, so the page
     * shows the target track while it loads.
     */
    fun playPreviousTrack() {
        val track = PlayerController.instance.getPreviousTrack()
        if (track != null) {
            layout.liveTrack = trackRepository.getTrackLiveData(track.getTrackId())
            PlayerController.instance.stopCurrent()
            PlayerController.instance.playPrevious()
            PlayerController.instance.playWithNetworkCheck(getContext())
        }
    }

    fun playNextTrack() {
        val track = PlayerController.instance.getNextTrack()
        if (track != null) {
            layout.liveTrack = trackRepository.getTrackLiveData(track.getTrackId())
            PlayerController.instance.stopCurrent()
            PlayerController.instance.playNext()
            PlayerController.instance.playWithNetworkCheck(getContext())
        }
    }

    @Subscriber
    private fun onLoopModeChanged(event: LoopModeChangedEvent) {
        refreshLiveTracks()
    }

    @Subscriber
    private fun onMediaDownloadNoPermission(trackId: VideoId) {
        val track = PlayerController.instance.getPlayingTrack()
        if (track != null && track.getVid() == trackId.vid) {
            layout.setTrackDownloadAlpha(true)
        }
    }

    /**
     * Points the side layouts at the new previous and next tracks. It is called after track and
     * loop-mode changes because both can change which tracks are neighbours.
     */
    private fun refreshLiveTracks() {
        var track = PlayerController.instance.getPreviousTrack()
        if (track != null) {
            adapter.layouts[0].liveTrack = trackRepository.getTrackLiveData(track.getTrackId())
        }
        track = PlayerController.instance.getNextTrack()
        if (track != null) {
            adapter.layouts[2].liveTrack = trackRepository.getTrackLiveData(track.getTrackId())
        }
    }

    /**
     * Compares with lastTrack so repeated START notifications for the same track do not rebuild
     * the player. Flags are reset before release and prepareVideo so the new load is not blocked
     * by hasLoadedSource.
     */
    fun onCurrentTrackChanged() {
        val track = PlayerController.instance.getPlayingTrack()
        if (track != null && lastTrack != track) {
            f.c(logTag, "onCurrentTrackChagned " + track.getName())
            hasLoadedSource = false
            isPanelShown = false
            wasVisible = PlayerController.instance.isPlayCacheEnabled

            release()
            // Example: onCreate sets isFirstShow true; on the first change lastTrack is null, so
            // it stays true; on any later change it becomes false.
            isFirstShow = (isFirstShow && lastTrack == null)
            lastTrack = track
            currentTrack = track
            layout.liveTrack = trackRepository.getTrackLiveData(track.getTrackId())
            prepareVideo(track)
            // Comments and track detail are fetched only for tracks that are not already in the
            // ready state.
            if (!track.isStateReady()) {
                loadComments()
                loadTrackInfo()
            }
            refreshLiveTracks()
        }
    }

    /**
     * Listeners are removed before release, so no controller or foreground callback can reach a
     * released player during teardown.
     */
    override fun onDestroy() {
        PlayerController.instance.listeners.remove(playerStateListener)
        ActivityTracker.removeListener(foregroundListener)

        updateTimer?.cancel()
        release()
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    /**
     * Splits play sessions at app switches. Going to background closes the session with a
     * background status and moves the start time to that moment; returning resets both times and
     * opens a new session with the foreground action type.
     */
    private val foregroundListener = object : ActivityTracker.OnForegroundChangeListener {
        override fun onForegroundChanged(foreground: Boolean) {
            if (foreground) {
                if (isVideoPlayable()) {
                    playEndTime = System.currentTimeMillis()
                    playStartTime = playEndTime
                    sendPlayEvent(PlayActionTypeEnum.foreground)
                }
            } else {
                if (isVideoPlayable()) {
                    playEndTime = System.currentTimeMillis()
                    sendVideoOverEvent(VideoOverEvent.VideoOverStatus.background)
                    playStartTime = playEndTime
                }
            }
        }
    }

    /**
     * Ignores notifications for any track other than the playing one. STOPPED clears lastTrack so
     * that replaying the same track runs onCurrentTrackChanged again.
     */
    private val playerStateListener = object : PlayerController.PlaybackStateListener {
        override fun onPlaybackStateChanged(track: Track, playbackState: PlayerController.PlaybackState) {
            if (track == PlayerController.instance.getPlayingTrack()) {
                when (playbackState) {
                    PlayerController.PlaybackState.PLAYBACK_STATE_START -> onCurrentTrackChanged()
                    PlayerController.PlaybackState.PLAYBACK_STATE_STOPPED -> lastTrack = null
                    PlayerController.PlaybackState.PLAYBACK_STATE_PAUSED -> {
                        f.c(logTag, "PLAYBACK_STATE_PAUSED togglePlay false")
                        togglePlay(false)
                    }
                    PlayerController.PlaybackState.PLAYBACK_STATE_PLAYING -> {
                        f.c(logTag, "PLAYBACK_STATE_PLAYING togglePlay true")
                        togglePlay(true)
                    }
                    else -> {}
                }
            }
        }
    }

    @Subscriber
    fun onLoadPlayerInfoChanged(event: TrackLoadingEvent) {
        val isCurrent = event.track == PlayerController.instance.getPlayingTrack()
        if (isCurrent) {
            val state = event.loadingState
            // Both network outcomes rerender and retry prepareVideo. Any other loading state is
            // only stored and shown by the layout.
            if (state === PlayerController.LoadingState.LOAD_STATE_NET_SUCCESS) {
                renderLayout()
            } else if (state === PlayerController.LoadingState.LOAD_STATE_NET_FAIL) {
                renderLayout()
            } else if (isCurrent) {
                loadingState = state
                layout.updateLoadingState(loadingState)
            }
        }
    }

    @Subscriber
    fun onCommentAmountChange(event: CommentAmountEvent) {
        val track = PlayerController.instance.getPlayingTrack()
        if (track != null && track.getTrackId() == event.id) {
            // The count is written to the track first and then read back for display.
            track.setCountComment(event.count)
            layout.setCommentCount(track.getCountComment())
        }
    }

    @Subscriber
    fun handleDownloadStatusChanged(event: MediaErrorEvent) {
        // Statuses below 4 are ignored. State 3 is shown as complete and state 1 or 2 as downloading.
        if (event.media.downloadProgress >= 4) {
            val track = PlayerController.instance.getPlayingTrack()
            if (track != null) {
                if (track.getTrackId() == event.media.mediaId) {
                    val isComplete = (event.media.fileStatus == 3)
                    val isDownload = (event.media.fileStatus == 1 || event.media.fileStatus == 2)
                    layout.updateDownloadIcon(isComplete, isDownload)
                }
            }
        }
    }

    /**
     * Used after player info loads. prepareVideo does nothing if a source is already loaded, so
     * repeated success events load only once.
     */
    private fun renderLayout() {
        f.c(logTag, "renderLayout Called")
        layout.updateTrackInfo()
        val track = PlayerController.instance.getPlayingTrack()
        if (track != null) {
            prepareVideo(track)
        }
    }

    /**
     * Looks up a stored entry by the key "<immersionVid>_<resolution>" at the highest quality. A
     * null track produces a key that begins with the text null.
     */
    private fun getVideoInfo(track: Track?): com.ss.ttvideoengine.c.e? {
        return com.ss.ttvideoengine.g.a().a("${track?.getImmersionVid()}_" + QUALITY.highest.toResolution().toString())
    }

    /**
     * Each guard returns quietly: suspended, cache disabled, already loaded, or no immersion vid.
     * Because hasLoadedSource is set only when a source is found, a call that finds neither a
     * local file nor player info is retried by later calls.
     */
    private fun prepareVideo(track: Track) {
        if (isSuspended || !PlayerController.instance.isPlayCacheEnabled || hasLoadedSource) {
            return
        }
        if (track.getImmersionVid().isNullOrEmpty()) {
            return
        }
        track.loadPlayerInfo()
        val info = track.getImmersionPlayerInfo()

        initPlayer()
        player?.a(Resolution.SuperHigh)

        val localVideoInfo = getVideoInfo(track)
        // The local branch runs only when a file exists at localVideoInfo.a. Otherwise the remote
        // player info is used, if loadPlayerInfo made it available.
        if (localVideoInfo != null && File(localVideoInfo.a).exists()) {
            hasLoadedSource = true
            val mediaId = localVideoInfo.d
            if (!mediaId.isNullOrEmpty()) {
                player?.c(mediaId)
            }
            player?.e(localVideoInfo.a)
            player?.e()
            // Both branches apply player.f() right after player.e() when the controller is not
            // playing, so video never runs ahead of paused audio.
            if (!PlayerController.instance.isPlaying) {
                player?.f()
            }
        } else if (info != null) {
            hasLoadedSource = true
            player?.a(info.playerVersion, info.authorization)
            player?.d(info.mediaId)
            player?.a(PlayUrlProvider(info))
            player?.e()
            if (!PlayerController.instance.isPlaying) {
                player?.f()
            }
        }
    }

    @Subscriber
    fun onNextTrackChanged(event: NextTrackChangedEvent) {
        val track = PlayerController.instance.getNextTrack() ?: return
        adapter.layouts[2].liveTrack = trackRepository.getTrackLiveData(track.getTrackId())
        adapter.layouts[2].updateTrackInfo()
    }

    @Subscriber
    fun onLyricEvent(event: LoadLyricEvent) {
        playerFragment.setLyric(event.lyric, event.track)
    }

    @Subscriber
    fun onCollectTrackEvent(event: CollectTrackEvent) {
    }

    @Subscriber
    fun onChooseTrackQuality(event: QualityEvent) {
        val track = PlayerController.instance.getPlayingTrack()
        if (track != null) {
            val downloadEvent = DownloadEvent()
            val data = track.getAudioEventData()
            if (data != null) {
                downloadEvent.from_group_id = data.from_group_id
                downloadEvent.from_group_type = data.from_group_type
                downloadEvent.request_id = data.requestId
                downloadEvent.scene_name = data.scene_name
                downloadEvent.from_page = data.from_page
                downloadEvent.position = data.position
            }
            downloadEvent.is_download_all = 0
            downloadEvent.track_quality = event.quality.name
            downloadEvent.group_id = track.getTrackId()
            downloadEvent.group_type = GroupType.Track.label
            eventLog.logEvent(downloadEvent)
            val activity = playerFragment.activity
            if (activity != null) {
                val isDownloadSuccess = MediaManager.downloadMediaWithQuota(activity,
                        track.getTrackId(), track.getVid(), 1, event.quality)
                if (!isDownloadSuccess) {
                    ToastUtil.showMessageRes(R.string.download_repeat)
                }
            }
        }
    }

    @Subscriber
    fun closePlayer(event: ClosePlayerEvent) {
        playerFragment.startPlayAnimation()
    }

    /**
     * Logs a GroupCollectEvent for the given track and copies its source fields when the track has
     * audio event data.
     */
    fun logTrackView(view: View, currentTrack: Track) {
        val collectEvent = GroupCollectEvent().also { it ->
            it.group_type = GroupType.Track.label
            it.group_id = currentTrack.getTrackId()
            val data = currentTrack.getAudioEventData()
            if (data != null) {
                it.scene_name = data.scene_name
                it.from_page = data.from_page
                it.from_group_id = data.from_group_id
                it.from_group_type = data.from_group_type
                it.position = data.position
                it.request_id = data.requestId
            }
        }
        eventLog.logEvent(collectEvent)
    }

    /**
     * Logs a GroupCancelCollectEvent with the same fields as logTrackView.
     */
    fun logTrackClick(view: View, currentTrack: Track) {
        val cancelEvent = GroupCancelCollectEvent().also { it ->
            it.group_type = GroupType.Track.label
            it.group_id = currentTrack.getTrackId()
            val data = currentTrack.getAudioEventData()
            if (data != null) {
                it.scene_name = data.scene_name
                it.from_page = data.from_page
                it.from_group_id = data.from_group_id
                it.from_group_type = data.from_group_type
                it.position = data.position
                it.request_id = data.requestId
            }
        }
        eventLog.logEvent(cancelEvent)
    }

    /**
     * Visibility handling runs before the play-mode report, so the report follows any video state
     * change.
     */
    fun playVisible() {
        onVisibilityChanged(true)
        reportPlayMode()
    }

    fun playHidden() {
        onVisibilityChanged(false)
        reportPlayMode()
    }

    /**
     * The shared count is raised locally before the server report. A track id that is not numeric
     * makes parseLong throw; the exception is caught and the report is skipped, but the local
     * count stays raised.
     */
    fun incrementShareCount() {
        val track = PlayerController.instance.getPlayingTrack()
        if (track != null) {
            track.setCountShared(track.getCountShared() + 1)
            layout.setSharedCount(track.getCountShared())
            try {
                val trackId = java.lang.Long.parseLong(track.getTrackId())
                trackRepository.reportTracksShared(arrayListOf(trackId))
            } catch (e: Exception) {
                com.bytedance.article.common.a.h.b.a(e)
            }

        }
    }

    @Subscriber
    private fun onLyricsPosterEvent(event: TrackStatus) {
        f.c(logTag, "onLyricsPosterEvent")
        // Only status 0 counts as a completed share.
        if (event.status == 0) {
            incrementShareCount()
        }
    }

    /**
     * Reports whether video mode is on from isPlayCacheEnabled, and is_background as 1 when the
     * app is not in the foreground. It then sets the scene page to the playing page.
     */
    private fun reportPlayMode() {
        val track = PlayerController.instance.getPlayingTrack()
        if (track != null) {
            val data = track.getAudioEventData()
            if (data != null) {
                val event = PlayModeEvent()
                event.from_page = data.from_page
                event.request_id = data.requestId
                event.scene_name = data.scene_name
                event.from_player_tab = if (data.fromPlayer ) FromPlayerEnum.YES.value else FromPlayerEnum.NO.value
                event.from_group_id = data.from_group_id
                event.from_group_type = data.from_group_type
                event.group_id = track.getTrackId()
                event.is_background = if (ActivityTracker.isForeground) 0 else 1
                if (PlayerController.instance.isPlayCacheEnabled) {
                    event.mode_status = PlayModeEvent.ModeStatus.on.name
                } else {
                    event.mode_status = PlayModeEvent.ModeStatus.off.name
                }
                eventLog.logEvent(event)
                getCurrentState().page = PageRegistry.playingPage
            }
        }
    }

    fun sendFeedback(feedType: String, i: Int) {
        // Sends the lyric feedback type for the playing track. Nothing is sent without one.
        val p = PlayerController.instance.getPlayingTrack()
        if (p != null) {
            trackRepository.sendLyricFeedback(p.getTrackId(), feedType)
        }
    }

    fun toggleDisplayMode() {
        val isPopClosed = AppConfig.isPopClosed()
        AppConfig.setPopClosed(!isPopClosed)
        // Turning pops back on shows the next one; turning them off hides the controls with them.
        // updatePopCloseState receives the new value.
        if (isPopClosed) {
            layout.showNextPopComment()
        }
        else {
            layout.hideControls(true)
        }
        trackRepository.updatePopCloseState(!isPopClosed)
    }

    /**
     * Fetches pop comments only when pops are open and not closed. The observer's onError applies
     * response.comments only while the fetched track is still playing, so a reply that arrives
     * after a track change is dropped.
     */
    private fun loadComments(){
        if (AppConfig.isPopOpen()
                && !AppConfig.isPopClosed()) {
            val track = PlayerController.instance.getPlayingTrack() ?: return
            commentRepository.fetchComments(track.getTrackId(), "", true)
                    .addObserver(object : OrderedErrorHandler<CommentListResponse>() {
                        override fun onError(response: CommentListResponse?, message: ErrorCode) {
                            val playingTrack = PlayerController.instance.getPlayingTrack()
                            if (response != null && playingTrack != null && track.getTrackId() == playingTrack.getTrackId()) {
                                layout.setPopList(response.comments)
                            }
                        }
                    })
        }
    }

    /**
     * Requests detail for the playing track, passing its immersion vid. The result goes to
     * LoadCommentCallback, which only logs failures without a Track.
     */
    private fun loadTrackInfo() {
        val track = PlayerController.instance.getPlayingTrack()
        if (track != null) {
            trackRepository.fetchTrackDetail(track.getTrackId(), "", track.getImmersionVid())
                    .addObserver(LoadCommentCallback())
        }
    }

    /**
     * Records whether video should come back later. isSuspended is set only if video is actually
     * rendering with audio playing, and while it is set prepareVideo refuses to load and the
     * state-2 callback reports hide instead of pause.
     */
    fun suspendPlayback() {
        if (PlayerController.instance.isPlayCacheEnabled) {
            wasPlayingBeforeHide = true
            if (PlayerController.instance.isPlaying && isPanelShown) {
                isSuspended = true
                player?.f()
            }
        } else {
            wasPlayingBeforeHide = false
        }
    }

    /**
     * Clears isSuspended first so that prepareVideo can run. Video returns only if it was allowed
     * before suspension and audio is still playing; it resumes if frames were shown, and is loaded
     * otherwise.
     */
    fun resumePlayback() {
        isSuspended = false
        if (wasPlayingBeforeHide) {
            if (PlayerController.instance.isPlaying) {
                if (isPanelShown) {
                    player?.e()
                    sendPlayEvent(PlayActionTypeEnum.show)
                } else {
                    val track = PlayerController.instance.getPlayingTrack()
                    if (track != null) {
                        prepareVideo(track)
                    }
                }
            }
        }
    }

    /**
     * stay_time is the milliseconds since getVisibleStartTime(). Source fields are added only when
     * the playing track has audio event data.
     */
    fun reportStayTime() {
        val stayEvent = StayPageEvent().also { it ->
            it.stay_time = System.currentTimeMillis() - getVisibleStartTime()
            val data = currentAudioData
            if (data != null) {
                it.from_group_id = data.from_group_id
                it.from_group_type = data.from_group_type
                it.scene_name = data.scene_name
                it.from_page = data.from_page
                it.request_id = data.requestId
            }

        }
        eventLog.logEvent(stayEvent)
    }
}
