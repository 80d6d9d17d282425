/*
 * Drives one video engine onto a TextureView through a small state machine that runs on the main
 * looper. setSource, play and pause, together with surface, engine and media-fetch callbacks, post
 * target states to StateHandler. Its handleMessage steps the current state toward the target one
 * state at a time. A step that cannot finish yet returns WAIT, and a later resume re-sends the
 * same target. Media info is fetched per vid, then prepareEngine binds an engine from the
 * companion pool and attaches the view's surface. The pool is shared by every VibePlayer, so
 * starting one engine calls f() on all the others.
 */
package com.aldenor.android.bach.vibefeed.player

import android.annotation.SuppressLint
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Surface
import android.view.SurfaceHolder
import android.view.TextureView
import com.aldenor.android.bach.common.quality.toResolution
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.net.VideoNetworkClient
import com.aldenor.android.bach.device.MediaManager2
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.arch.Resource
import com.bytedance.common.utility.f
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.c.e
import com.ss.ttvideoengine.d_2
import com.ss.ttvideoengine.e_2
import com.ss.ttvideoengine.g
import com.ss.ttvideoengine.h
import com.ss.ttvideoengine.i
import java.util.LinkedList

class VibePlayer(private val surfaceView: TextureView)
    : TextureView.SurfaceTextureListener, d_2, h, i {
    /**
     * Used only as the log prefix in logState, so that lines from several players on screen can be
     * told apart.
     */
    private val viewHash = surfaceView.hashCode()

    // vid set by setSource
    private var currentVid = ""
    // vid of the media the engine is prepared with
    private var preparedVid = ""
    /**
     * Set by setMedia when the new Media keeps the previous mediaId and playerVersion, and cleared
     * on every entry to handlePrepared; handlePaused uses it to choose whether PLAYING restarts
     * through LOADING or through PREPARED.
     */
    private var sameMedia = true
    /**
     * fetchMedia starts a request only for vids not in this list, and the request's observer
     * removes the vid when the request finishes.
     */
    private val loadingVids = LinkedList<String>()
    private val stateHandler = StateHandler()

    /**
     * Null until prepareEngine first needs one; recycleEngine sets it back to null, so the next
     * prepare takes a fresh engine.
     */
    private var engine: e_2? = null
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    private var media: Media? = null
    /**
     * Null until the view's texture arrives and again after it is destroyed; while it is null,
     * handlePrepared returns WAIT for a PLAYING target.
     */
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * The Surface wrapper currently handed to the engine; it is kept so it can be released when it
     * is replaced or the engine is recycled.
     */
    private var engineSurface: Surface? = null
    private var bufferPercent = 0
    private var lastPosition = 0L
    private var playerListener: PlayerStateListener? = null

    /**
     * Set only by the a(engine) callback and cleared whenever a new data source is set or the
     * engine is recycled; handlePrepared reports PLAYING only once it is true.
     */
    private var renderStarted = false
    init {
        // Registered in init so availability callbacks reach this instance even before setSource
        // is called.
        surfaceView.surfaceTextureListener = this
    }

    companion object EnginePool {
        /**
         * Lives in the companion, so it holds the engines of every VibePlayer; that is what lets
         * pauseOthers reach engines owned by other views.
         */
        private val engineList = LinkedList<e_2>()
        /**
         * Never reuses an engine: each call builds a new one and records it in the shared list.
         */
        fun obtainEngine(): e_2 {
            val engine = createEngine()
            engineList.add(engine)
            return engine
        }

        /**
         * Removes the engine from the list first, so releaseAll and pauseOthers no longer touch
         * it, then calls h() and installs a RecycleMonitor, whose callbacks call h() again.
         */
        fun retireEngine(vid: String, engine: e_2) {
            engineList.remove(engine)
            engine.h()
            engine.a(RecycleMonitor(vid))
        }

        /**
         * Every engine gets the same fixed setup, including the cache directory from
         * PlayerController and a VideoNetworkClient; the integer pairs are passed to a(Int, Int)
         * unchanged.
         */
        private fun createEngine(): e_2 {
            val engine = e_2(AppUtil.context.applicationContext, 0)
            engine.a(null as h?)
            engine.a(4, 2)
            engine.a(Resolution.SuperHigh)
            engine.a(14, 100 * 1024 * 1024)
            engine.b(true)
            engine.b(PlayerController.getMediaCacheDir().path)
            engine.a(27, 1)
            engine.a(8, 1)
            engine.a(15, 1)
            engine.a(true)
            engine.a(28, 3)
            engine.a(18, 1)
            engine.c(true)
            engine.a(21, 1)
            engine.a(VideoNetworkClient())
            return engine
        }

        /**
         * Calls h() on each tracked engine and empties the list; a VibePlayer whose engine field
         * still points at one of them keeps that reference.
         */
        fun releaseAll() {
            for (item in engineList) {
                item.h()
            }
            engineList.clear()
        }

        /**
         * Compares by equality and calls f() on every pooled engine except the given one;
         * handlePrepared calls it just before starting its own engine.
         */
        fun pauseOthers(engine: e_2) {
            for (e in engineList) {
                if (engine != e) {
                    e.f()
                }
            }
        }

        /**
         * Used only for log text; WAIT is not listed, so it prints as UNKNOWN.
         */
        fun stateName(state: Int): String = when (state) {
            State.IDLE -> "IDLE"
            State.PLAYING -> "PLAYING"
            State.PAUSED -> "PAUSED"
            State.ERROR -> "ERROR"
            State.PREPARING -> "PREPARING"
            State.PREPARED -> "PREPARED"
            State.COMPLETED -> "COMPLETED"
            State.RELEASE -> "RELEASE"
            State.LOADING -> "LOADING"
            else -> "UNKNOWN"
        }

        /**
         * help to release engine
         * 如果是发生异常或者media失效，可能没recycle, 该类会自动触发该engine的recycle
         */
        private class RecycleMonitor(private val vid: String) : h {
            /**
             * Eight of the overrides call h() on the engine they receive and then log with the
             * vid; a(Int) and a(f.a?) only log, and a(engine, Int) does nothing.
             */
            override fun a(engine: e_2?) {
                engine?.h()
                f.b("VibePlayer", "onPlaybackStateChanged RecycleMonitor onRenderStart $vid")
            }

            override fun a(engine: e_2?, i: Int) {
            }

            override fun c(engine: e_2?) {
                engine?.h()
                f.b("VibePlayer", "onPlaybackStateChanged RecycleMonitor onPrepared $vid ")
            }

            override fun b(engine: e_2?, i: Int) {
                engine?.h()
                f.b("VibePlayer", "onPlaybackStateChanged RecycleMonitor $vid $i")
            }

            override fun d(engine: e_2?) {
                engine?.h()
                f.b("VibePlayer", "onPlaybackStateChanged RecycleMonitor onCompletion $vid ")
            }

            override fun b(engine: e_2?) {
                engine?.h()
                f.b("VibePlayer", "onPlaybackStateChanged RecycleMonitor onPrepare $vid")
            }

            override fun a(engine: e_2?, width: Int, height: Int) {
                engine?.h()
                f.b("VibePlayer", "onPlaybackStateChanged onVideoSizeChanged $vid")
            }

            override fun c(engine: e_2?, i: Int) {
                engine?.h()
                f.b("VibePlayer", "onPlaybackStateChanged onBufferingUpdate $vid")
            }

            override fun a(code: Int) {
                f.b("VibePlayer", "onVideoStatusException RecycleMonitor $vid")
            }

            override fun a(error: com.ss.ttvideoengine.f.a?) {
                f.b("VibePlayer", "onError RecycleMonitor $vid ")
            }

            override fun d(engine: e_2?, i: Int) {
                engine?.h()
                f.b("VibePlayer", "onLoadStateChanged RecycleMonitor $vid ")
            }
        }
    }

    /**
     * Runs on the main looper, so every transition is applied on the main thread whatever thread
     * posts it. Each post carries a serial in arg1, and handleMessage records the serial it
     * applied. resume re-sends targetState only when no newer post is pending. Example: message 5
     * stops on WAIT, leaving appliedSerial at 5; if pause then posts message 6, a resume that runs
     * before message 6 is handled sees 5 != 6 and does nothing.
     */
    inner class StateHandler : Handler(Looper.getMainLooper()) {
        private var currentState = State.IDLE
        private var targetState = State.IDLE
        private var messageSerial = 0
        private var appliedSerial = 0

        fun getCurrentState() = currentState

        fun postState(state: Int) {
            // The counter only grows; the serial stamped here is compared against appliedSerial in
            // resume.
            messageSerial++
            val message = obtainMessage(state)
            message.arg1 = messageSerial
            sendMessage(message)
        }

        fun resume() {
            logState("resume")
            if (appliedSerial == messageSerial) {
                val message = obtainMessage(targetState)
                message.arg1 = messageSerial
                sendMessage(message)
            }
        }

        override fun toString(): String {
            return "[current:${stateName(currentState)}, target: ${stateName(targetState)} " +
                    ",last:$messageSerial, cur:$appliedSerial]"
        }

        @SuppressLint("SwitchIntDef")
        private fun handleIdle(state: Int) = when (state) {
            State.ERROR, State.RELEASE -> State.RELEASE
            State.PAUSED -> {
                targetState = State.IDLE
                State.IDLE
            }
            else -> State.LOADING
        }

        @SuppressLint("SwitchIntDef")
        private fun handleLoading(state: Int) = when (state) {
            State.IDLE, State.RELEASE, State.ERROR -> state
            State.PAUSED -> {
                targetState = State.IDLE
                State.IDLE
            }
            else -> {
                // media 可能还没准备好
                if (media == null) {
                    fetchMedia(currentVid)
                    State.WAIT
                } else {
                    State.PREPARING
                }
            }
        }

        @SuppressLint("SwitchIntDef")
        private fun handlePreparing(state: Int) = when (state) {
            State.ERROR, State.RELEASE, State.IDLE -> state
            State.PAUSED -> {
                engine?.f()
                targetState = State.IDLE
                State.IDLE
            }
            else -> {
                val cur = media
                if (cur != null) {
                    prepareEngine(cur)
                    State.PREPARED
                } else {
                    // 没有的话需要 loading media
                    State.LOADING
                }
            }
        }

        @SuppressLint("SwitchIntDef")
        private fun handlePrepared(state: Int): Int {
            var resul = State.WAIT
            val cur = media
            // 如果 surface texture == null 并且 state == PLAYING 把消息吃掉
            val sur = surfaceTexture
            val engine1 = engine
            // Cleared on every entry, so once a source has passed through PREPARED, a later PAUSED
            // -> PLAYING goes back through PREPARED instead of LOADING.
            sameMedia = false
            if (cur == null || engine1 == null) {
                return State.IDLE
            } else if (sur == null && state == State.PLAYING) {
                // 需要等待 surface 可用
                return resul
            }
            when (state) {
                State.PLAYING -> {
                    pauseOthers(engine1)
                    // e() runs on every retry. Each WAIT here is retried by the resume in the
                    // render-start, prepared and load-state callbacks, until the engine reports 1
                    // for both l() and k() and rendering has started.
                    engine1.e()
                    // load state 1: playable; play state 1: playing
                    resul = if (engine1.l() == 1) {
                        val actualState = engine1.k()
                        if (actualState == 1 && renderStarted) {
                            State.PLAYING
                        } else {
                            State.WAIT
                        }
                    } else {
                        State.WAIT
                    }
                }
                // Both end at IDLE with the target reset, so the loop stops instead of trying to
                // reach COMPLETED or PAUSED from here.
                State.COMPLETED, State.PAUSED -> {
                    engine1.f()
                    resul = State.IDLE
                    targetState = State.IDLE
                }
                else -> resul = state
            }
            return resul
        }

        @SuppressLint("SwitchIntDef")
        private fun handlePlaying(state: Int) = when (state) {
            // Leaving PLAYING for ERROR, IDLE, PAUSED or RELEASE first calls f() and then jumps
            // straight to the target.
            State.ERROR, State.IDLE, State.PAUSED, State.RELEASE -> {
                engine?.f()
                state
            }
            // A stall posts PREPARED. The state steps back to PREPARED, but the target becomes
            // PLAYING, so the same loop continues into handlePrepared, which restarts the engine
            // and waits until it is playable.
            State.PREPARED -> {
                targetState = State.PLAYING
                State.PREPARED
            }
            else -> {
                // Any other target, COMPLETED included, is replaced by PLAYING, so the loop ends
                // without leaving PLAYING.
                targetState = State.PLAYING
                State.PLAYING
            }
        }

        @SuppressLint("SwitchIntDef")
        private fun handlePaused(state: Int): Int {
            return when (state) {
                // Only PLAYING needs an intermediate step; every other target is reached directly
                // from PAUSED.
                State.PLAYING -> if (sameMedia) State.LOADING else State.PREPARED
                else -> state
            }
        }

        @SuppressLint("SwitchIntDef")
        private fun handleRelease(state: Int): Int {
            return when (state) {
                // Trace: setSource with a new vid posts RELEASE, and play posts PLAYING. From
                // RELEASE, PLAYING goes to IDLE, then LOADING, which fetches and WAITs. After
                // setMedia resumes, it goes LOADING -> PREPARING -> PREPARED, then waits in
                // handlePrepared.
                State.PREPARING, State.PREPARED, State.PLAYING, State.LOADING -> State.IDLE
                State.PAUSED, State.COMPLETED -> {
                    targetState = State.IDLE
                    State.IDLE
                }
                else -> state
            }
        }

        @SuppressLint("SwitchIntDef")
        override fun handleMessage(msg: Message) {
            // Handlers may rewrite targetState, for example PAUSED becomes IDLE; the loop
            // condition then ends at the current state.
            targetState = msg.what
            while (currentState != targetState) {
                logState("beforeMove")
                val nextState = when (currentState) {
                    State.LOADING -> {
                        handleLoading(targetState)
                    }
                    State.IDLE -> {
                        handleIdle(targetState)
                    }
                    State.PREPARING -> {
                        handlePreparing(targetState)
                    }
                    State.PREPARED -> {
                        handlePrepared(targetState)
                    }
                    State.PLAYING -> {
                        handlePlaying(targetState)
                    }
                    State.RELEASE -> {
                        handleRelease(targetState)
                    }
                    State.PAUSED -> {
                        handlePaused(targetState)
                    }
                    // ERROR and COMPLETED share one rule: any active target restarts through IDLE,
                    // and PAUSED settles at IDLE.
                    State.ERROR, State.COMPLETED -> {
                        when (targetState) {
                            State.PREPARING, State.PREPARED,
                            State.PLAYING, State.LOADING -> State.IDLE
                            State.PAUSED -> {
                                targetState = State.IDLE
                                State.IDLE
                            }
                            else -> targetState
                        }
                    }
                    else -> {
                        targetState
                    }
                }
                // WAIT leaves currentState as it is, and targetState stays set for the next
                // resume.
                if (nextState == State.WAIT) {
                    break
                }
                // The engine is recycled before currentState changes, so the listener sees RELEASE
                // only after the engine has been detached.
                if (nextState == State.RELEASE) {
                    recycleEngine()
                }
                currentState = nextState
                logState("afterMove")
                // The listener hears every intermediate step, not only the final state.
                playerListener?.onStateChanged(this@VibePlayer, currentState)
            }
            // Recorded even after a WAIT, which is what allows resume to re-send this target
            // later.
            appliedSerial = msg.arg1
        }
    }

    override fun a(engine: e_2?, i: Int) {}

    /**
     * 为 media 准备 engine，media 变化时才重新设置数据源
     */
    private fun prepareEngine(media: Media) {
        // Taken lazily on the first prepare and kept across sources until a RELEASE step recycles
        // it.
        if (engine == null) {
            engine = obtainEngine()
        }
        logState("prepareEngine")
        // Preparing the same vid again keeps the current data source and renderStarted;
        // recycleEngine clears preparedVid so the next prepare sets the source again.
        if (media.vid != preparedVid){
            engine?.apply {
                this.g()
                this.a(this@VibePlayer as h)
                this.a(this@VibePlayer as com.ss.ttvideoengine.i)
                b(false)
                // A cached video model found by vid takes priority: its d string is passed to c()
                // when non-empty and its a to e(). Otherwise the engine is set up from the Media's
                // playerVersion, authorization and mediaId and a URL provider built on
                // playerInfoUrl.
                val cacheModel = findVideoModel(media.vid)
                if (cacheModel != null) {
                    val options = cacheModel.d
                    if (!options.isNullOrEmpty()) {
                        c(options)
                    }
                    this.e(cacheModel.a)
                } else {
                    this.a(media.playerVersion, media.authorization)
                    d(media.mediaId)
                    a(object : com.ss.ttvideoengine.a_2 {
                        override fun a(options: MutableMap<String, String>, apiVer: Int): String {
                            return media.playerInfoUrl + "&aid=YOUR_APP_ID"
                        }
                    })
                }
                // Covers a texture that arrived before any engine existed; later textures are
                // attached by the surface callbacks.
                surfaceTexture?.run {
                    attachSurface(this@apply, this)
                }
            }
            // Cleared so handlePrepared waits for the new source's render-start callback before it
            // reports PLAYING.
            renderStarted = false
            preparedVid = media.vid
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, w: Int, h: Int) {
    }

    /**
     * Acts only while no texture is stored, and unlike onSurfaceTextureAvailable it stores the
     * texture only when an engine exists.
     */
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        if (surfaceTexture == null) {
            engine?.apply {
                attachSurface(this, surface)
                surfaceTexture = surface
            }
            logState("onSurfaceTextureUpdated")
            stateHandler.resume()
        }
    }

    /**
     * Posting PAUSED stops playback through the state machine; returning true lets the TextureView
     * release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceTexture = null
        stateHandler.postState(State.PAUSED)
        logState("onSurfaceTextureDestroyed")
        return true
    }

    /**
     * resume re-sends a PLAYING target that handlePrepared parked on WAIT for lack of a surface.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, w: Int, h: Int) {
        if (surfaceTexture == null) {
            engine?.apply {
                attachSurface(this, surface)
            }
            // Kept also before any engine exists: prepareEngine attaches it to the engine it gets.
            surfaceTexture = surface
            logState("onSurfaceTextureAvailable")
            stateHandler.resume()
        }
    }

    private fun setMedia(videoId:String, m: Media) {
        // Results for a vid that setSource has already replaced are dropped here.
        if (videoId == currentVid) {
            val prevMedia = media
            sameMedia = prevMedia != null && prevMedia.mediaId == m.mediaId &&
                    prevMedia.playerVersion == m.playerVersion
            if (!sameMedia) {
                lastPosition = 0
            }
            media = m
            // Re-sends the target that stopped in handleLoading while this media was being
            // fetched.
            stateHandler.resume()
        }
    }

    fun setSource(vid: String, w: Int, h: Int) {
        // Only a changed vid clears the media and posts RELEASE; repeating the same vid just
        // updates the size, which the engine's prepared and size callbacks overwrite later.
        if (currentVid != vid) {
            media = null
            stateHandler.postState(State.RELEASE)
            sameMedia = true
        }
        currentVid = vid
        videoWidth = w
        videoHeight = h
    }

    fun play() {
        stateHandler.postState(State.PLAYING)
    }

    fun pause() {
        stateHandler.postState(State.PAUSED)
    }

    private fun fetchMedia(vid: String) {
        logState("loadStart")
        if (!loadingVids.contains(vid)) {
            val request = MediaManager2.fetchPlayerInfo(vid, 2)
            request.addObserver(object : OrderedErrorHandler<Media?>() {
                // Called for every outcome: a non-success code posts ERROR, success with media
                // goes through setMedia, and success without media posts IDLE.
                override fun onError(t: Media?, e: ErrorCode) {
                    val resource = Resource(t)
                    resource.errorCode = e
                    if (e != ErrorCode.success()) {
                        stateHandler.postState(State.ERROR)
                    } else if (t != null) {
                        setMedia(vid, t)
                    } else {
                        stateHandler.postState(State.IDLE)
                    }
                    loadingVids.remove(vid)
                    logState("loadFinished")
                }

            })
        }
    }

    /**
     * Looks up the cache by vid plus "_" plus the resolution for QUALITY.highest, falls back to
     * QUALITY.higher, and returns null when neither key is present.
     */
    private fun findVideoModel(vid: String): e? {
        val cache = g.a()
        var videoModel: e? = null
        videoModel = cache.a(vid + "_" + QUALITY.highest.toResolution())
        if (videoModel == null) {
            videoModel = cache.a(vid + "_" + QUALITY.higher.toResolution())
        }
        return videoModel
    }

    private fun attachSurface(target: e_2, texture: SurfaceTexture) {
        // The new Surface is handed to the engine before the old wrapper is released, so the
        // engine is never left holding a released one.
        val next = Surface(texture)
        target.a(next)
        engineSurface?.release()
        engineSurface = next
    }

    /**
     * Passes null for both the holder and the surface before retiring the engine, then releases
     * the wrapper and clears preparedVid and renderStarted so the next prepare starts from
     * scratch.
     */
    private fun recycleEngine() {
        logState("recycleEngine")
        engine?.run {
            h()
            a(null as SurfaceHolder?)
            a(null as Surface?)
            retireEngine(currentVid, this)
        }
        engineSurface?.release()
        engineSurface = null
        renderStarted = false
        preparedVid = ""
        engine = null
    }

    /**
     * Sets the flag handlePrepared checks and resumes, so a parked PLAYING target can complete.
     */
    override fun a(engine: e_2) {
        logState("onRenderStart")
        renderStarted = true
        stateHandler.resume()
    }

    override fun c(engine: e_2) {
        logState("onPrepared")
        // Stores n() and o() as the current width and height, replacing the values passed to
        // setSource.
        videoWidth = engine.n()
        videoHeight = engine.o()
        stateHandler.resume()
    }

    override fun b(engine: e_2, i: Int) {
        logState("onPlaybackStateChanged")
    }

    override fun d(engine: e_2) {
        logState("onCompletion")
        // The listener is told COMPLETED immediately, because the posted COMPLETED is replaced by
        // PLAYING when it arrives while the state is PLAYING.
        playerListener?.onStateChanged(this, State.COMPLETED)
        stateHandler.postState(State.COMPLETED)
    }

    override fun a(enabled: Boolean) {
    }

    override fun b(engine: e_2) {
    }

    override fun a(engine: e_2, width: Int, height: Int) {
        videoWidth = engine.n()
        videoHeight = engine.o()
    }

    override fun c(engine: e_2, percent: Int) {
        bufferPercent = percent
    }

    override fun a(strategy: Int) {
        logState("onVideoStatusException")
        // Drops the media both from MediaManager2 and locally, so the next LOADING step fetches it
        // again.
        MediaManager2.removeMedia(preparedVid)
        media = null
        stateHandler.postState(State.ERROR)
    }

    override fun a(error: com.ss.ttvideoengine.f.a?) {
        logState("onError", error?.d)
        stateHandler.postState(State.ERROR)
    }

    override fun d(engine: e_2, i: Int) {
        logState("onLoadStateChanged")
        // when loaded, resume current message
        when (i) {
            // playable
            1 -> stateHandler.resume()
            // error
            3 -> stateHandler.postState(State.ERROR)
            // stalled
            2 -> {
                // While PLAYING, a stall posts PREPARED, which handlePlaying turns into a retry
                // through handlePrepared; in any other state it only resumes.
                if (stateHandler.getCurrentState() == State.PLAYING) {
                    stateHandler.postState(State.PREPARED)
                } else {
                    stateHandler.resume()
                }
            }
            else -> stateHandler.postState(State.IDLE)
        }
    }

    override fun a(model: com.ss.ttvideoengine.c.g): Boolean {
        return false
    }

    fun setPlayerListener(playerListener: PlayerStateListener) {
        this.playerListener = playerListener
    }

    /**
     * These values are also Message.what codes. WAIT is never stored as a state; it is only a
     * handler result that stops the loop.
     */
    private object State {
        const val ERROR = -1
        const val IDLE = 0
        // 释放，发生异常
        const val RELEASE = 6
        // media 数据准备中
        const val LOADING = 7
        const val PREPARING = 1
        const val PREPARED = 2
        const val PLAYING = 3
        const val PAUSED = 4
        const val COMPLETED = 5
        const val WAIT = -2
    }

    /**
     * Returns true for IDLE, PAUSED, COMPLETED, ERROR and RELEASE, and false for the four states
     * that are still working toward playback.
     */
    fun isIdle(): Boolean {
        return when (stateHandler.getCurrentState()) {
            State.PREPARING,
            State.PREPARED,
            State.PLAYING,
            State.LOADING -> false
            else -> true
        }
    }

    /**
     * Reads k() and l() from the engine on every call, so each log line shows the engine's values
     * at that moment.
     */
    fun logState(method: String, info: String? = "") {
        f.b("VibePlayer", "$viewHash#$method $stateHandler " +
                "[last: $preparedVid, vid:$currentVid, " +
                "player:${this.engine?.hashCode()} , playstate:${engine?.k()}," +
                " loadState:${engine?.l()}, info:$info] ")
    }

    /**
     * Integer percent computed as m() * 100 / j(), or 0 with no engine or when j() is 0; for
     * example, m() = 30000 and j() = 120000 give 25.
     */
    fun getProgress(): Int {
        var progress = 0
        engine?.also { engine ->
            if (engine.j() != 0) {
                progress = (engine.m() * 100) / engine.j()
            }
        }
        return progress
    }
}
