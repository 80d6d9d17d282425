/*
 * Wraps one playback engine: playLocalFile or playVideo hands it a source, and its callbacks go to
 * engineListener, which updates this player's state and forwards each one to the optional
 * listener. Analytics ride on the same callbacks. A pause closes a listening span with an over
 * event and a track-end event. A play opens a span with a play event, or with a track-start event
 * when it resumes from pause. A stop records the track, whose span may be closed only when the
 * next source is prepared. startTime and stopTime bracket each span, and the foreground flag from
 * ActivityTracker decides is_background. preparedTrack must be set before the engine reports
 * anything, because state callbacks are ignored while it is null; release undoes the tracker
 * registration made in init.
 */
package com.aldenor.android.bach.common.services

import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioOverEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioPlayEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.PausePlayingEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.TrackStartEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.datalog.paramenum.NetWorkEnum
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.quality.toResolution
import com.aldenor.android.bach.common.info.PlayerInfo
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.net.VideoEngineNetworkClient
import com.aldenor.android.bach.common.utils.FileUtil
import com.aldenor.android.bach.common.utils.ActivityTracker
import com.aldenor.android.bach.common.utils.ActivityTracker.OnForegroundChangeListener
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.setting.SettingModel
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.router.SceneState
import com.bytedance.common.utility.f
import com.ss.android.common.applog.AppLog
import com.ss.ttvideoengine.d_2
import com.ss.ttvideoengine.e_2
import com.ss.ttvideoengine.g
import com.ss.ttvideoengine.h
import com.ss.ttvideoengine.i
import com.ss.ttvideoengine.f.c
import com.ss.ttvideoengine.log.VideoEventManager
import org.json.JSONException
import kotlin.math.roundToInt

class VideoEnginePlayer {
    /**
     * Set by playLocalFile and playVideo before the engine gets a source, and copied into
     * currentTrack by the prepared callback; while it is null, state-change callbacks are dropped.
     */
    private var preparedTrack: Track? = null

    private var currentTrack: Track? = null
    /**
     * Captured on STOPPED so that the over event sent at the next prepare still refers to the
     * track that just stopped.
     */
    private var previousTrack: Track? = null

    /**
     * Start and end of the current listening span in epoch milliseconds; each over event reports
     * stopTime - startTime, so stopTime must be set before sending.
     */
    private var startTime: Long = 0
    private var stopTime: Long = 0
    /**
     * currentPosition as read in the prepared callback; used only as the divisor for duration_pct.
     */
    private var duration: Long = 0

    /**
     * Null until the first STOPPED. Then it is true when the stop came from PAUSED, whose span was
     * already closed, and false when the span is still open.
     */
    private var autoPlay: Boolean? = null

    private var isSeeking = false

    /**
     * Written from the engine state callback and read through isPlaying, isPaused and isIdle;
     * volatile keeps the latest write visible to other threads.
     */
    @Volatile
    var playbackState: Int = 0
        private set

    /**
     * Holds the state from the previous callback, so the PLAYING and STOPPED branches can tell a
     * resume after pause from a fresh start.
     */
    private var lastPlaybackState: Int = 0

    var listener: h? = null
    private var eventLogger: DataLogger? = null
    private var sceneState: SceneState? = null

    private val settings = SettingModel(AppUtil.context)

    /**
     * The default is overwritten from settings in init.
     */
    private var quality: QUALITY = QUALITY.higher

    private var foreground: Boolean = true

    private val visibilityListener = object : OnForegroundChangeListener {
        override fun onForegroundChanged(visibility: Boolean) {
            f.c(TAG, "app now visibility is " + visibility)
            // Updated before any event is sent, because fillCommonFields derives is_background from
            // this flag.
            foreground = visibility
            // Returning to the foreground while playing: the span that ends was heard in the
            // background, so its over event is flagged as a background end with state foreground.
            // A new span then starts at the same instant.
            if (visibility) {
                if (isPlaying) {
                    currentTrack?.let { track ->
                        track.getAudioEventData()?.apply {
                            is_background = 1
                            stopTime = System.currentTimeMillis()
                            sendOverEvent(track, true, AudioEventData.OverState.foreground)
                            // The next span starts exactly at the previous stopTime, so no
                            // listening time is lost or counted twice across the switch.
                            startTime = stopTime
                            is_background = 0
                            sendPlayEvent(track, true)
                        }
                    }
                }
            } else {
                // Going to the background while playing: the span that ends was in the foreground,
                // so is_background is 0 and the state is background, then a new span opens.
                if (isPlaying) {
                    currentTrack?.let { track ->
                        track.getAudioEventData()?.apply {
                            is_background = 0
                            stopTime = System.currentTimeMillis()
                            sendOverEvent(track, false, AudioEventData.OverState.background)
                            startTime = stopTime
                            is_background = 1
                            sendPlayEvent(track, true)
                        }
                    }
                }
            }
        }
    }

    private val engineListener: h = object : h {
        override fun a(videoEngine: e_2?) {
            listener?.a(videoEngine)
        }

        override fun b(videoEngine: e_2?, playbackState: Int) {
            // Callbacks are ignored until a source has been given through playLocalFile or
            // playVideo.
            if (preparedTrack != null) {
                f.c(TAG, "onPlaybackStateChanged " + playbackState + " " + currentTrack?.getName())
                this@VideoEnginePlayer.playbackState = playbackState
                when (playbackState) {
                    // Closes the span with an over event in state pause, then a PausePlayingEvent.
                    // For example, PLAYING, PAUSED, PLAYING yields play, then over plus
                    // pause-playing, then track-start.
                    PlaybackState.PAUSED -> {
                        stopTime = System.currentTimeMillis()
                        sendOverEvent(currentTrack, !foreground, AudioEventData.OverState.pause)
                        sendTrackEndEvent(currentTrack)
                    }
                    PlaybackState.PLAYING -> {
                        startTime = System.currentTimeMillis()
                        // Only a resume directly after PAUSED counts as a track start; any other
                        // entry into PLAYING sends a play event.
                        if (lastPlaybackState == PlaybackState.PAUSED) {
                            sendTrackStartEvent(currentTrack)
                        } else {
                            sendPlayEvent(currentTrack)
                        }
                    }
                    PlaybackState.STOPPED -> {
                        stopTime = System.currentTimeMillis()
                        // A stop after PAUSED needs no further over event; a stop from PLAYING
                        // leaves the span open for the prepared callback to close.
                        autoPlay = if (lastPlaybackState == PlaybackState.PAUSED) true else false
                        previousTrack = currentTrack
                    }
                }
                listener?.b(videoEngine, playbackState)
                // Updated last, so the branches above compare against the state before this
                // callback.
                lastPlaybackState = playbackState
            }
        }

        override fun d(videoEngine: e_2?) {
            f.c(TAG, "onCompletion")
            listener?.d(videoEngine)
        }

        override fun b(videoEngine: e_2?) {
            f.c(TAG, "onPrepare")
            listener?.b(videoEngine)
        }

        override fun c(videoEngine: e_2?) {
            // The track handed to the engine becomes current only once it is prepared; isLoading
            // is true in between.
            currentTrack = preparedTrack
            // When autoPlay is null no stop has happened yet, so nothing is sent. When it is
            // false, the previous track's span is closed here using the stopTime recorded at
            // STOPPED.
            autoPlay?.let {
                if (!it) {
                    sendOverEvent(previousTrack, !foreground, currentTrack?.getAudioEventData()?.over_state)
                }
            }
            // A new source ends any seek still pending on the old one.
            isSeeking = false
            listener?.c(videoEngine)
            // Read after currentTrack is updated, so the currentPosition condition holds and the
            // value comes from engine.j().
            duration = currentPosition.toLong()
            f.c(TAG, "onPrepard ")
        }

        override fun a(error: com.ss.ttvideoengine.f.a?) {
            f.c(TAG, "onError " + error.toString())
            listener?.a(error)
        }

        override fun a(videoEngine: e_2?, width: Int, height: Int) {
            // do nothing
        }

        override fun a(status: Int) {
            // do nothing
        }

        override fun c(videoEngine: e_2?, percent: Int) {
            f.c(TAG, "onBufferingUpdate " + percent)
            listener?.c(videoEngine, percent)
        }

        override fun a(engine: e_2, status: Int) {
            // do nothing
        }

        override fun d(videoEngine: e_2?, state: Int) {
            f.c(TAG, "onLoadStateChanged " + state)
            listener?.d(videoEngine, state)
        }
    }

    private val engine: e_2

    /**
     * engineListener is declared above this block, so it is already initialised when createEngine
     * registers it.
     */
    init {
        quality = settings.getAudioQuality()
        engine = createEngine()
        g.a(PlayerController.cacheDir)
        f.c(TAG, "cachePath " + PlayerController.cacheDir)
        g.a().a(800 * 1024 * 1024L)
        // Engine options, set by their numeric option keys
        engine.a(14, 100 * 1024 * 1024)
        engine.b(PlayerController.cacheDir.path)
        engine.a(27, 1)
        engine.a(8, 1)
        engine.a(15, 1)
        engine.a(true)
        engine.a(0, 300)
        engine.a(28, 3)
        engine.a(18, 1)
        engine.c(false)
        engine.a(21, 1)
        quality = settings.getAudioQuality()
        engine.a(quality.toResolution())
        g.a().b()
        c.a(1, 1)
        // Drains every queued event and reports each JSONObject to AppLog as video_playq; a
        // malformed entry prints its stack trace and the loop continues.
        VideoEventManager.instance.setListener(object : com.ss.ttvideoengine.log.b {
            override fun a() {
                val events = VideoEventManager.instance.popAllEvents()
                if (events != null) {
                    val length = events.length()
                    for (index in 0 until length) {
                        try {
                            f.c(TAG, "AppLogEvent " + events)
                            AppLog.a(AppUtil.context, "video_playq", events.getJSONObject(index))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
        // Paired with removeListener in release.
        ActivityTracker.addListener(visibilityListener)
    }

    val isPlaying: Boolean
        get() = this.playbackState == PlaybackState.PLAYING
    /**
     * Returns 0 while a new track is loading in the stopped state; otherwise it returns
     * engine.j(). For example, after playVideo while idle, the value stays 0 until prepare.
     */
    val currentPosition: Int
        get() = if (currentTrack == preparedTrack || !isIdle) this.engine.j() else 0
    val loadedPosition: Int
        get() = this.engine.m()
    /**
     * Float division, so a zero divisor gives NaN or infinity rather than an exception.
     */
    val bufferedRatio: Float
        get() = this.engine.m().toFloat() / this.engine.j()
    val isPaused: Boolean
        get() = this.playbackState == PlaybackState.PAUSED
    val isIdle: Boolean
        get() = this.playbackState == PlaybackState.STOPPED
    /**
     * A source has been handed to the engine and is not prepared yet.
     */
    val isLoading: Boolean
        get() = preparedTrack != null && currentTrack !== preparedTrack

    fun setEventLogger(eventLogger: DataLogger?) {
        this.eventLogger = eventLogger
    }

    fun setSceneState(sceneState: SceneState?) {
        this.sceneState = sceneState
    }

    /**
     * Only the engine resolution changes here; the video-info selector in createEngine reads
     * settings.getAudioQuality(), not this field.
     */
    fun setQuality(quality: QUALITY) {
        this.quality = quality
        this.engine.a(quality.toResolution())
    }

    fun pause() {
        this.engine.f()
    }

    fun resume() {
        this.engine.e()
    }

    fun setVolume(volume: Float) {
        this.engine.a(volume, volume)
    }

    fun stop() {
        this.engine.g()
    }

    /**
     * To play a local file
     *
     * @param track the info of the file
     * @param filePath the path of the file
     */
    fun playLocalFile(track: Track, destination: String?, filePath: String) {
        // Must be set before the source so that the engine's callbacks are not dropped.
        preparedTrack = track
        // The destination is optional and goes to the engine only when it is non-empty.
        if (!destination.isNullOrEmpty()) {
            this.engine.c(destination)
        }
        this.engine.e(filePath)
    }

    fun playVideo(track: Track, data: PlayerInfo) {
        // With either field empty, only a log line is written; preparedTrack and the engine source
        // stay unchanged.
        if (data.mediaId.isNotEmpty() && data.urlPlayerInfo.isNotEmpty()) {
            preparedTrack = track
            this.engine.a(data.playerVersion, data.authorization)
            this.engine.d(data.mediaId)
            this.engine.a(PlayerInfoUrlProvider(data))
        } else {
            f.d(TAG, "vid:${data.mediaId} or urlPlayerInfo:${data.urlPlayerInfo} is empty")
        }
    }

    fun seekTo(progress: Float) {
        isSeeking = true
        // Scales currentPosition by the fraction. For example, 200000 × 0.25 = 50000.
        val progressLong = currentPosition * progress
        // roundToInt throws on NaN, for example a NaN progress, so NaN seeks to 0 instead.
        val progressInt = if (progressLong.isNaN())
            0
        else
            progressLong.roundToInt()
        this.engine.a(progressInt, object : d_2 {
            override fun a(b: Boolean) {
                f.c(TAG, "seek result " + b + " progress " + progress)
                // Cleared whatever the result, so a failed seek does not leave the flag set.
                isSeeking = false
            }
        })
    }

    fun isSeeking(track: Track?): Boolean {
        // Seek state is reported only for the current track; any other track, or null, gives
        // false.
        return if (track != null && track == currentTrack) isSeeking else false
    }

    fun isTargetError(error: com.ss.ttvideoengine.f.a): Boolean {
        // Both the code and the sub code must match the companion values.
        return error.a == errorCode && error.b == errorSubCode
    }

    fun hasEnoughCache(): Boolean {
        val cacheSize = FileUtil.getFileSize(PlayerController.cacheDir)
        // If storage space is unknown, the fallback is negative and is clamped to 0, so only the
        // cache size counts.
        var availableSize = AppUtil.getExternalStorageSpace()?.first ?: -268435456L
        if (availableSize < 0L) {
            availableSize = 0L
        }
        // at least 100 MB of cache plus free storage
        return cacheSize + availableSize >= 104857600L
    }

    private fun createEngine(): e_2 {
        val engine = e_2(AppUtil.context, 0)
        engine.a(this.engineListener)
        engine.a(VideoEngineNetworkClient())
        engine.a(object : i {
            // Looks up the video info matching the configured quality, falling back to the first one
            override fun a(videoModel: com.ss.ttvideoengine.c.g?): Boolean {
                val videoInfoList = videoModel?.a?.g
                val infoByQuality = HashMap<String, com.ss.ttvideoengine.c.f>()
                // Keys by info.y; a later entry with the same key replaces an earlier one.
                videoInfoList?.forEach { info ->
                    if (info != null) {
                        infoByQuality[info.y] = info
                    }
                }
                // Prefers the entry whose key equals the current setting's name, otherwise the
                // first list element.
                val selected = infoByQuality[settings.getAudioQuality().name] ?: videoInfoList?.get(0)
                if (selected != null) {
                    val selectedValue = selected.l
                }
                return false
            }
        })
        return engine
    }

    /**
     * fillCommonFields runs first, and is_background is then overwritten from isFromBackgroundEnd,
     * so keep this order. Callers must set stopTime before calling, because duration is stopTime -
     * startTime.
     */
    private fun sendOverEvent(track: Track?, isFromBackgroundEnd: Boolean, overState: AudioEventData.OverState?) {
        track?.let {
            track.getAudioEventData()?.let { data ->
                fillCommonFields(data)

                data.is_background = if (isFromBackgroundEnd) 1 else 0
                (AudioOverEvent().setAudioEventData(data) as AudioOverEvent).apply {
                    // For example, startTime 1000 and stopTime 31000 give 30000.
                    duration = stopTime - startTime
                    // Formatted as name/artists/album, with an empty album part when the track has
                    // no album.
                    local_info = "${track.getName()}/${track.getAllArtistName()}/${track.getAlbum()?.name
                            ?: ""}"
                    track_quality = settings.getAudioQuality().name
                    // A zero divisor gives 0 instead of dividing; otherwise 30000 / 120000 gives
                    // 0.25.
                    duration_pct = when (this@VideoEnginePlayer.duration) {
                        0L -> 0f
                        else -> (stopTime - startTime).toFloat() / this@VideoEnginePlayer.duration
                    }
                    audio_over_status = overState?.name
                }.also {
                    eventLogger?.logData(it)
                }
            }
        }
    }

    private fun sendPlayEvent(track: Track?, isEnterFromBackgroundEnd: Boolean = false) {
        track?.let {
            track.getAudioEventData()?.let { data ->
                (AudioPlayEvent()).apply {
                    track_quality = settings.getAudioQuality().name
                    local_info = "${track.getName()}/${track.getAllArtistName()}/${track.getAlbum()?.name
                            ?: ""}"
                    setAudioEventData(data)
                    // Runs after the data is attached, unlike sendOverEvent, so is_background
                    // always comes from the foreground flag.
                    fillCommonFields(data)
                }.also {
                    eventLogger?.logData(it)
                }
            }
        }
    }

    private fun fillCommonFields(audioEventData: AudioEventData) {
        audioEventData.is_background = if (foreground) 0 else 1
        // Any non-mobile connection is reported as wifi, everything else as others.
        audioEventData.net_type = if (AppUtil.isNonMobileConnected()) NetWorkEnum.wifi.name else NetWorkEnum.others.name
    }

    private fun sendTrackStartEvent(track: Track?) {
        track?.let {
            track.getAudioEventData()?.let { data ->
                fillCommonFields(data)
                eventLogger?.run {
                    val event = (TrackStartEvent().setAudioEventData(data))
                    logData(event)
                }
            }
        }
    }

    private fun sendTrackEndEvent(track: Track?) {
        track?.let {
            track.getAudioEventData()?.let { data ->
                fillCommonFields(data)
                eventLogger?.run {
                    val event = (PausePlayingEvent().setAudioEventData(data))
                    logData(event)
                }
            }
        }
    }

    fun release() {
        // Removed first so that the tracker stops calling back into this player.
        ActivityTracker.removeListener(visibilityListener)
        this.engine.h()
    }

    /**
     * Matched against the raw ints passed to the engine state callback; any other value only
     * updates playbackState and is forwarded.
     */
    private object PlaybackState {
        const val STOPPED = 0
        const val PLAYING = 1
        const val PAUSED = 2
    }

    companion object {
        // error code and sub code matched by isTargetError
        private val errorCode: Int = -9990
        private val errorSubCode: Int = 50401
        private val TAG = "VideoEnginePlayer"
    }
}
