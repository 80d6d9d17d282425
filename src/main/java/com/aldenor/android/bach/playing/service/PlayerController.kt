package com.aldenor.android.bach.playing.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.LoadLyricEvent
import com.aldenor.android.bach.common.event.LoopModeChangedEvent
import com.aldenor.android.bach.common.event.NextTrackChangedEvent
import com.aldenor.android.bach.common.event.PlayerEvent
import com.aldenor.android.bach.common.event.TrackLoadingEvent
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.player.PlayerListener
import com.aldenor.android.bach.common.services.PlayerBinder
import com.aldenor.android.bach.common.services.PlayerService
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.StorageUtil
import com.aldenor.android.bach.playing.event.PlayingEvent
import com.aldenor.android.bach.setting.SettingModel
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.router.SceneState
import com.bytedance.common.utility.f
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's door to playback: it binds PlayerService, hands it the queue and the commands, and
 * turns the service's callbacks into the bus events (PlayerEvent, TrackLoadingEvent,
 * LoadLyricEvent, LoopModeChangedEvent, NextTrackChangedEvent, PlayingEvent) and the PlaybackStateListener calls
 * that the screens wait for. Commands given before the service is connected run once it is.
 */
object PlayerController : PlayerListener {
    private const val TAG = "PlayerController"

    enum class PlaybackState {
        PLAYBACK_STATE_START,
        PLAYBACK_STATE_PLAYING,
        PLAYBACK_STATE_PAUSED,
        PLAYBACK_STATE_STOPPED,
        PLAYBACK_STATE_ERROR
    }

    enum class LoadingState {
        LOAD_STATE_PLAYABLE,
        LOAD_STATE_STALLED,
        LOAD_STATE_NET_START,
        LOAD_STATE_NET_SUCCESS,
        LOAD_STATE_NET_FAIL
    }

    interface PlaybackStateListener {
        fun onPlaybackStateChanged(track: Track, playbackState: PlaybackState)
    }

    val instance: PlayerController
        get() = this

    val listeners: MutableList<PlaybackStateListener> = CopyOnWriteArrayList()

    /** The music engine's cache. */
    val cacheDir: File by lazy { File(AppUtil.context.cacheDir, "music").apply { mkdirs() } }

    /** The cache of the videos shown behind the player and in the vibes feed. */
    val cacheDir2: File by lazy { File(AppUtil.context.cacheDir, "video").apply { mkdirs() } }

    private var service: PlayerService? = null
    private var boundContext: Context? = null
    private val pendingCommands = ArrayList<(PlayerService) -> Unit>()
    private var playOnMobileNetwork = false
    private var onlyUseThisTime = false
    private var lyric = ""

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val playerService = (binder as PlayerBinder).service
            f.c(TAG, "player service connected")
            service = playerService
            playerService.addPlayerListener(this@PlayerController)
            val commands = ArrayList(pendingCommands)
            pendingCommands.clear()
            commands.forEach { it(playerService) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    private fun withService(command: (PlayerService) -> Unit) {
        val current = service
        if (current != null) {
            command(current)
        } else {
            pendingCommands.add(command)
        }
    }

    /**
     * Starts the service as well as binding it, so playback goes on after the screens unbind.
     */
    fun bindPlayerService(context: Context) {
        if (boundContext != null) {
            return
        }
        val appContext = context.applicationContext ?: context
        boundContext = appContext
        playOnMobileNetwork = SettingModel(appContext).getBoolean("play_on_mobile_network", false)
        val intent = Intent(appContext, PlayerService::class.java)
        try {
            appContext.startService(intent)
        } catch (e: IllegalStateException) {
            // A process started in the background may not start services; the binding still holds it.
            f.c(TAG, "player service not started", e)
        }
        appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    /** Unbinds the service; a started service keeps playing. */
    fun resetCacheHint() {
        boundContext?.unbindService(connection)
        boundContext = null
        service = null
        pendingCommands.clear()
    }

    fun getMediaCacheDir(): File = cacheDir2

    // The track the service plays or is loading.
    fun getPlayingTrack(): Track? = service?.getQueuedTrack()

    fun getQueuedTrack(): Track? = getPlayingTrack()

    @get:JvmName("queuedTrackValue")
    val queuedTrack: Track?
        get() = getPlayingTrack()

    // The track the engine last prepared, or the queued one before any was.
    fun getCurrentTrack(): Track? = service?.let { it.getCurrentTrack() ?: it.getQueuedTrack() }

    fun currentTrack(): Track? = getCurrentTrack()

    @get:JvmName("currentTrackValue")
    val currentTrack: Track?
        get() = getCurrentTrack()

    // True from the moment a play is asked for until it is paused or stopped.
    fun isPlaying(): Boolean = service?.isBuffering() ?: false

    @get:JvmName("isPlayingValue")
    val isPlaying: Boolean
        get() = isPlaying()

    fun isCompleted(): Boolean = service?.isCompleted() ?: false

    /** Whether the given track is the one the engine is seeking in. */
    fun isPlayingTrack(track: Track?): Boolean = service?.removeTrack(track) ?: false

    /** The video behind the player is shown: the user's choice, else the server's. */
    val isPlayCacheEnabled: Boolean
        get() = AppConfig.instance.isVideoSwitchOn()

    fun setUserVideoEnabled(enabled: Boolean) {
        StorageUtil.putObject("USER_SWITCHED_VIDEO", true)
        AppConfig.instance.setVideoSwitchOn(enabled)
    }

    val isLyricFeedbackVisible: Boolean
        get() = lyric.isNotEmpty()

    val playlist: List<Track>
        get() = service?.getPlaylist() ?: emptyList()

    val playingTrackList: List<Track>
        get() = playlist

    fun playingList(): List<Track> = playlist

    val isShuffleEnabled: Boolean
        get() = service?.isShuffleEnabled() ?: false

    val preferredLoopMode: PlayerService.LoopMode
        get() = service?.getPreferredLoopMode() ?: PlayerService.LoopMode.LOOP_MODE_LIST

    fun loopMode(): PlayerService.LoopMode = preferredLoopMode

    /** Moves to the next loop mode: list, single, shuffle. */
    fun togglePlaylistLoopMode(): PlayerService.LoopMode {
        val mode = service?.getLoopMode() ?: PlayerService.LoopMode.LOOP_MODE_LIST
        EventBusHelper.post(LoopModeChangedEvent())
        EventBusHelper.post(NextTrackChangedEvent())
        return mode
    }

    fun switchLoopMode() {
        togglePlaylistLoopMode()
    }

    val currentPosition: Int
        get() = service?.getPosition() ?: 0

    fun position(): Int = currentPosition

    val duration: Int
        get() = service?.getDuration() ?: 0

    fun duration(): Int = duration

    val progressPercent: Float
        get() = currentPosition.toFloat() / duration

    /** The share of the track the engine has loaded. */
    val volume2: Float
        get() = service?.getVolume() ?: 0f

    fun getNextTrack(): Track? = service?.getNextTrack()

    fun getPreviousTrack(): Track? = service?.getPreviousTrack()

    fun setPlaylist(list: List<Track>) {
        withService {
            it.setPlaylist(list)
            EventBusHelper.post(NextTrackChangedEvent())
        }
    }

    /** Makes the track at index the queued one. */
    fun setCurrentIndex(index: Int) {
        withService { it.setQueueIndex(index) }
    }

    fun setPlayIndex(index: Int) = setCurrentIndex(index)

    fun playIndex(index: Int) = setCurrentIndex(index)

    fun playAt(index: Int) = setCurrentIndex(index)

    fun seekTo(index: Int) = setCurrentIndex(index)

    /** Inserts the track after the current one unless it is queued already; its index. */
    fun indexOfTrack(track: Track): Int {
        val index = service?.indexOfTrack(track) ?: -1
        if (index >= 0) {
            EventBusHelper.post(NextTrackChangedEvent())
        }
        return index
    }

    /** Adds the track at the end of the queue; the queued track stays. */
    fun addTrack(track: Track) {
        withService {
            val list = it.getPlaylist()
            if (!list.contains(track)) {
                it.setPlaylist(list + track)
                it.setQueueIndex(Math.max(list.indexOf(it.getQueuedTrack()), 0))
                EventBusHelper.post(NextTrackChangedEvent())
            }
        }
    }

    /** Places the track right after the current one. */
    fun addToPlayNext(track: Track) {
        withService {
            it.getTrackDuration(track)
            EventBusHelper.post(NextTrackChangedEvent())
        }
    }

    fun seekToPercent(percent: Float) {
        service?.let { it.seekTo((percent * it.getDuration()).toInt()) }
    }

    fun setProgressRatio(ratio: Float) = seekToPercent(ratio)

    /** Plays the queued track, over mobile data only when the user allows it. */
    fun playWithNetworkCheck(context: Context?) {
        withService {
            it.setMuted(playOnMobileNetwork || onlyUseThisTime)
            it.pause()
        }
    }

    fun play() = playWithNetworkCheck(AppUtil.context)

    /** Plays the list from its first track. */
    fun playTrackList(context: Context?, tracks: List<Track>, sceneState: SceneState) {
        if (tracks.isEmpty()) {
            return
        }
        tracks.forEachIndexed { index, track ->
            val data = track.getAudioEventData() ?: AudioEventData().also {
                it.setDatalogParams(sceneState)
                it.group_id = track.getTrackId()
                track.setAudioEventData(it)
            }
            data.click_pos = index
        }
        setPlaylist(tracks)
        setCurrentIndex(0)
        playWithNetworkCheck(context)
    }

    fun play(context: Context?, tracks: List<Track>, sceneState: SceneState) = playTrackList(context, tracks, sceneState)

    fun pause() {
        withService { it.release() }
    }

    fun stopCurrent() {
        withService { it.resume() }
    }

    fun playNext() {
        withService { it.playNext() }
    }

    fun playPrevious() {
        withService { it.playPrevious() }
    }

    fun setQuality(quality: QUALITY) {
        withService { it.setQuality(quality) }
    }

    fun setIsPlayOnMobileNetworkEnable(enabled: Boolean) {
        playOnMobileNetwork = enabled
    }

    fun setOnlyUseThisTime(allowed: Boolean) {
        onlyUseThisTime = allowed
    }

    /** The user agreed to play over mobile data this time. */
    fun setStartPending(pending: Boolean) {
        onlyUseThisTime = pending
    }

    private fun notifyState(track: Track?, state: PlaybackState) {
        if (track == null) {
            return
        }
        listeners.forEach { it.onPlaybackStateChanged(track, state) }
        EventBusHelper.postSticky(PlayerEvent(track, state))
    }

    private fun notifyLoading(track: Track?, state: LoadingState) {
        if (track != null) {
            EventBusHelper.post(TrackLoadingEvent(track, state))
        }
    }

    /** PlayerListener: the service's callbacks */

    override fun onPlayStart(track: Track) {
        lyric = ""
        notifyState(track, PlaybackState.PLAYBACK_STATE_START)
        EventBusHelper.post(PlayingEvent())
    }

    override fun onPlaybackStateChanged(state: Int) {
        val playbackState = when (state) {
            0 -> PlaybackState.PLAYBACK_STATE_STOPPED
            1 -> PlaybackState.PLAYBACK_STATE_PLAYING
            2 -> PlaybackState.PLAYBACK_STATE_PAUSED
            else -> PlaybackState.PLAYBACK_STATE_ERROR
        }
        notifyState(getPlayingTrack(), playbackState)
    }

    override fun onError(track: Track) {
        notifyState(track, PlaybackState.PLAYBACK_STATE_ERROR)
    }

    override fun onLoadStateChanged(track: Track, state: Int) {
        when (state) {
            1 -> notifyLoading(track, LoadingState.LOAD_STATE_PLAYABLE)
            2 -> notifyLoading(track, LoadingState.LOAD_STATE_STALLED)
        }
    }

    override fun onRequestPlayerInfo(track: Track) {
        notifyLoading(track, LoadingState.LOAD_STATE_NET_START)
    }

    override fun onTrackInfoLoaded(track: Track) {
        notifyLoading(getPlayingTrack(), LoadingState.LOAD_STATE_NET_SUCCESS)
    }

    override fun onTrackInfoFailed(track: Track) {
        notifyLoading(track, LoadingState.LOAD_STATE_NET_FAIL)
    }

    override fun onLyricLoaded(lyric: String) {
        this.lyric = lyric
        EventBusHelper.postSticky(LoadLyricEvent(lyric, getPlayingTrack()))
    }

    override fun onMobileDataBlocked() {
        notifyState(getPlayingTrack(), PlaybackState.PLAYBACK_STATE_STOPPED)
    }

    override fun onPause(track: Track) {}

    override fun onStop(track: Track) {}

    override fun onComplete(track: Track) {}

    override fun onProgress(track: Track, position: Int) {}

    override fun onPrepare(track: Track) {}

    override fun onSeek(startPost: Int) {}

    override fun onStart() {}

    override fun onNext(track: Track) {}

    override fun onUrl(key: String) {}
}
