/*
 * Runs background music playback as a media browser service: it holds a play queue of tracks with
 * a current index and steps through it in list, single or shuffle loop mode. For each track it
 * plays an engine cache file, a downloaded file or a network stream through VideoEnginePlayer.
 * Commands arrive through the PlaybackController overrides, the binder and notification intents.
 * Results go out as PlayerListener calls, a foreground notification and datalog events. Engine
 * events reach playerCallback, which applies each one to the currently queued track and can
 * advance the queue when a track completes or fails. playCurrentTrack, loadPlayingModel and the
 * stop paths share isPlaying, requestingTrack and lastRequestedTrack, so their order decides
 * whether a start is fresh or a resume.
 */
package com.aldenor.android.bach.common.services

import android.Manifest
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserServiceCompat
import android.support.v4.media.session.MediaButtonReceiver
import android.util.Log
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.datalogevents.EnterNextSongEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.datalog.datalogevents.play.EnterPreviousSongEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.PlayLoadingFailEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.PlayLoadingTimeEvent
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.bach.common.datalog.paramenum.NetWorkEnum
import com.aldenor.android.bach.common.datalog.paramenum.PlayActionTypeEnum
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.PlayerInfo
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.player.PlayerListener
import com.aldenor.android.bach.common.repository.MyMusicRepository
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.common.utils.ActivityTracker
import com.aldenor.android.bach.common.utils.FileUtil
import com.aldenor.android.bach.common.utils.MainHandler
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.playing.PlayingNotification
import com.aldenor.android.bach.playing.service.PlaybackController
import com.aldenor.android.bach.setting.SettingModel
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.acp.AcpManager
import com.aldenor.android.common.acp.AcpOptions
import com.aldenor.android.common.acp.PermissionCallback
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.Scene
import com.aldenor.android.common.router.SceneHost
import com.aldenor.android.common.router.SceneState
import com.ss.ttvideoengine.e_2
import com.ss.ttvideoengine.h
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Random
import java.util.Stack
import java.util.UUID

/**
 * Acts as the MediaBrowserServiceCompat for the media session, as the PlaybackController reached
 * through PlayerBinder, and as the SceneHost whose sceneState supplies context to datalog events.
 */
class PlayerService : MediaBrowserServiceCompat(), PlaybackController, SceneHost {

    /**
     * Also used as the MainHandler token, so onDestroy can cancel every delayed playTrack post at
     * once.
     */
    private val TAG = "PlayerService"

    /**
     * Shared scene context; setScene and playCurrentTrack change it, and datalogReporter and
     * musicPlayer both read it.
     */
    private val sceneState = SceneState(PageRegistry.playerServicePage)
    /**
     * Built over sceneState, so events logged through it carry whatever scene, group and request
     * id are set at that moment.
     */
    private val datalogReporter = SceneDataLogFactory.create(sceneState)
    /** Fields */

    private val trackList = ArrayList<Track>()
    private val trackRepository  by lazy { TrackRepository() }
    private val playerListeners = mutableListOf<PlayerListener>()
    /**
     * Switched only by getLoopMode, which moves through the LoopMode values in declaration order.
     */
    private var loopMode = LoopMode.LOOP_MODE_LIST

    /**
     * Back-history for shuffle mode: playCurrentTrack pushes the previous track when
     * shouldPushPrevious is set, and retreatTrack and getPreviousShuffleIndex pop it.
     */
    private val playedTrackStack = Stack<Track>()
    /**
     * Tracks already started in the current shuffle round; chooseShuffleIndex leaves them out and
     * clears the set once no playable candidate remains.
     */
    private val shuffleHistory = LinkedHashSet<Track>()
    /**
     * Tracks put forward by getTrackDuration while shuffling; last() is taken first, so the most
     * recently added track plays next.
     */
    private val shuffleQueue = LinkedHashSet<Track>()
    /**
     * Replaced in onCreate by the saved setting; it is also part of the engine cache key built in
     * playCurrentTrack.
     */
    private var quality = QUALITY.higher
    /**
     * Regenerated on each fresh start in playCurrentTrack, so load-time and failure events of one
     * start share the same id.
     */
    private var playSessionId = ""
    /**
     * Seeded with the clock, so shuffle order differs between service instances.
     */
    private val random = Random(System.currentTimeMillis())

    private val musicPlayer = VideoEnginePlayer()

    /**
     * Time of the last posted notification, used by playTrack to space notification updates at
     * least 150 ms apart.
     */
    private var lastNotifyTime = 0L
    /**
     * The service's own playing flag, separate from the engine's state; engine states 0 to 2, the
     * stop paths and the start paths update it.
     */
    private var isPlaying = false
    /**
     * When true, the next fresh start in shuffle mode pushes lastPlayedTrack onto
     * playedTrackStack; chooseShuffleIndex, advanceTrack and setQueueIndex set it, and
     * playCurrentTrack resets it.
     */
    private var shouldPushPrevious = false
    private var previousTrack: Track? = null
    private var nextTrack: Track? = null
    /**
     * Written only through setMuted; when false, playCurrentTrack refuses to stream on a mobile
     * connection.
     */
    private var mobileDataAllowed = false
    private var playSessionStartTime = 0L
    /**
     * Index into trackList; getQueuedTrack returns null while it is outside the list, and
     * setCurrentIndex wraps it into range and persists it.
     */
    private var currentIndex = 0
    private lateinit var settingModel: SettingModel
    private lateinit var accountRepository: MyMusicRepository

    private lateinit var bachMediaSession: MediaSessionController

    private lateinit var notification: PlayingNotification
    /**
     * Set when the engine reports a track playing, so it can trail the queued track until that
     * report arrives.
     */
    private var currentTrack: Track? = null
    /**
     * Track of the last fresh start; playCurrentTrack compares against it to resume or ignore a
     * repeated request.
     */
    private var requestingTrack: Track? = null
    private var loadedTrack: Track? = null
    /**
     * Last track freshly started; becomes the entry pushed onto playedTrackStack on the next
     * shuffled start.
     */
    private var lastPlayedTrack: Track? = null
    /**
     * Track whose detail request is in flight; loadPlayingModel skips a repeat request for it and
     * drops replies for any other track, and clearing it lets the same track be requested again.
     */
    private var lastRequestedTrack: Track? = null

    /**
     * Counts binds minus unbinds, for logging only.
     */
    private var bindCount = 0
    /**
     * Set when the engine callback below logs the start; the pause handler measures the listened
     * time from it.
     */
    private var playStartTime = 0L
    private var pauseTime = 0L
    /**
     * Assigned to musicPlayer.listener in onCreate; each handler does nothing while the queue has
     * no valid current track, and applies the event to the queued track.
     */
    private val playerCallback = object : h {
        override fun a(engine: e_2?, state: Int) {
        }

        // Logs load time since playSessionStartTime, starts the listen timer and notifies
        // listeners.
        override fun a(engine: e_2?) {
            getQueuedTrack()?.let { track ->
                logPlayStartEvent(track)
                playStartTime = System.currentTimeMillis()
                playerListeners.forEach { listener ->
                    listener.onStart()
                }
            }
        }

        // From here on getCurrentTrack reports the queued track.
        override fun c(engine: e_2?) {
            getQueuedTrack()?.let { track ->
                currentTrack = track
                playerListeners.forEach { listener ->
                    listener.onPlay(track)
                }
            }
        }

        // Updates isPlaying and the notification for states 0 to 2, records a failure for 3, then
        // forwards the raw state to every listener.
        override fun b(engine: e_2?, state: Int) {
            getQueuedTrack()?.let { track ->
                when (state) {
                    // A track counts as played only after at least 5 s; for example a start at
                    // 10000 ms and a pause at 16000 ms gives 6000 ms and reports it, while 13000
                    // ms would not.
                    0 -> {
                        isPlaying = false
                        pauseTime = System.currentTimeMillis()
                        if (pauseTime - playStartTime >= 5 * 1000) {
                            currentTrack?.let {
                                trackRepository.reportTrackPlayed(it.getTrackId())
                            }
                        }
                        loadedTrack = currentTrack

                        // The notification is refreshed only when the paused track is still the
                        // queued one, so a pause caused by switching tracks leaves it alone.
                        if (currentTrack == getQueuedTrack() && currentTrack != null) {
                            currentTrack?.let {
                                playTrack(it)
                            }
                        }
                    }
                    1 -> {
                        isPlaying = true
                        currentTrack?.let {
                            playTrack(it)
                        }
                    }
                    2 -> {
                        isPlaying = false
                        currentTrack?.let {
                            playTrack(it)
                        }
                    }
                    // The engine's p() value becomes the error description, or an empty string
                    // when engine or value is null.
                    3 -> recordLoadingFailure(track,
                        0,
                        engine?.p()?.toString() ?: "",
                        PlayLoadingFailEvent.ErrType.playback)
                }

                playerListeners.forEach { listener ->
                    listener.onPlaybackStateChanged(state)
                }
            }
        }

        // Listeners hear of the completion first; then the queue advances as an automatic step, so
        // single-loop mode keeps the same track.
        override fun d(engine: e_2?) {
            getQueuedTrack()?.let { track ->
                playerListeners.forEach { listener ->
                    listener.onComplete(track)
                }
                // onTrackFinished moves the index and pause() forwards to bachMediaSession.play()
                // for the new entry.
                skipToNextOnError()
            }
        }

        override fun b(engine: e_2?) {
            getQueuedTrack()?.let { track ->
                playerListeners.forEach { listener ->
                    listener.onPrepare(track)
                }
            }
        }

        override fun a(engine: e_2?, first: Int, second: Int) {
        }

        override fun c(engine: e_2?, state: Int) {
            getQueuedTrack()?.let { track ->
                playerListeners.forEach { listener ->
                    listener.onProgress(track, state)
                }
            }
        }

        // Recorded as an unavailable failure with code 0 and empty text; the given code is not
        // used.
        override fun a(code: Int) {
            getQueuedTrack()?.let { track ->
                recordLoadingFailure(track, 0, "", PlayLoadingFailEvent.ErrType.unavailable)
            }
        }

        // Every error is recorded; musicPlayer decides whether it is the kind handled by
        // restarting the same track.
        override fun a(error: com.ss.ttvideoengine.f.a) {
            getQueuedTrack()?.let { track ->
                recordLoadingFailure(track,
                    error.a,
                    error.d ?: "",
                    PlayLoadingFailEvent.ErrType.playing)

                // For that kind the track's resources are released, resume() stops the engine and
                // clears lastRequestedTrack, and pause() forwards to bachMediaSession.play(), so
                // the same track starts again; other errors skip to the next track.
                if (musicPlayer.isTargetError(error)) {
                    track.releaseResources()
                    resume()
                    pause()
                } else {
                    playerListeners.forEach { listener ->
                        listener.onError(track)
                    }
                    skipToNextOnError()
                }
            }
        }

        override fun d(engine: e_2?, value: Int) {
            getQueuedTrack()?.let { track ->
                playerListeners.forEach { listener ->
                    listener.onLoadStateChanged(track, value)
                }
            }
        }
    }

    /** for [MediaBrowser] */

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        // Only this app's own package gets a browse root; any other caller gets null and is
        // refused a connection.
        return if (clientPackageName == packageName) {
            BrowserRoot(getString(R.string.app_name), null)
        } else {
            null
        }
    }

    override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        // Every browse request is answered with a null list, so no media items are offered to
        // browsers.
        result.sendResult(null)
    }

    /**
     * Stores the queued track in the repository's recently-played list for the current user id.
     */
    private fun addToRecentlyPlayed() {
        getQueuedTrack()?.let {
            val userId = AccountManager.getUserId()
            accountRepository.addRecentlyPlayed(userId, it)
        }
    }

    /**
     * Looks first for "<trackId>.lrc" under the app's external "lyric" files directory and pushes
     * its text to listeners; in all cases it then asks the repository for the lyric as well.
     */
    fun loadLyric() {
        getQueuedTrack()?.let { track ->
            val lyricFileName = track.getTrackId() + ".lrc"
            val lyricFile = File(getExternalFilesDir("lyric"), lyricFileName)
            if (lyricFile.exists() && lyricFile.isFile) {// try to find in sdcard
                val path = lyricFile.absolutePath
                val lyricContent = FileUtil.readFile(path, true)
                if (lyricContent != null) {
                    track.setLyric(lyricContent)
                    playerListeners.forEach { listener ->
                        listener.onLyricLoaded(lyricContent)
                    }

                    com.bytedance.common.utility.f.c(TAG, "has sdcard permission, has the lyric file")

                } else {
                    com.bytedance.common.utility.f.c(TAG, "has sdcard permission, have lyric but empty")
                }
            } else {
                com.bytedance.common.utility.f.c(TAG, "has sdcard permission, no lyric file")
            }
            // Runs even after a local file was found, so a repository lyric can replace the local
            // one.
            refreshTrackInfo(track)
        }
    }

    /**
     * The repository reply arrives as a separate Track object; its lyric is copied onto target,
     * the queue entry, so later shouldLoadLyric checks see it.
     */
    private fun refreshTrackInfo(target: Track) {
        trackRepository.fetchTrackLyric(target.getTrackId()).addObserver(object : OrderedErrorHandler<Track>() {
            override fun onError(track: Track?, msg: ErrorCode) {
                // The lyric is applied only while this track is still the queued one. An empty
                // lyric is sent to listeners as "" so any earlier lyric is cleared.
                if (track != null && track.getTrackId() == getQueuedTrack()?.getTrackId()) {
                    val trackLyric = track.getLyric()
                    if (trackLyric != null && trackLyric.length > 0) {
                        playerListeners.forEach { listener ->
                            listener.onLyricLoaded(trackLyric)
                        }
                        target.setLyric(trackLyric)
                    } else {
                        playerListeners.forEach { listener ->
                            listener.onLyricLoaded("")
                        }
                    }
                }
            }
        })
    }

    /**
     * Requests detail for the queued track once per lastRequestedTrack value; with onWifiPlay true
     * the reply also starts streaming, while with false it only updates track data and listeners.
     */
    fun loadPlayingModel(onWifiPlay: Boolean) {
        getQueuedTrack()?.let { requestTrack ->
            if (lastRequestedTrack != requestTrack) {
                val vid = requestTrack.getVid()
                val trackUrlKey = requestTrack.getTrackId()
                val playInfo = requestTrack.getImmersionVid()

                // Listeners hear of the request only when the reply will also start playback.
                if (onWifiPlay) {
                    this.playerListeners.forEach { listener ->
                        listener.onRequestPlayerInfo(requestTrack)
                    }
                }

                com.bytedance.common.utility.f.c(TAG, "playingModel request Begin ${requestTrack.getName()}")

                loadLyric()

                // A null track in the observer call counts as a failed request; a non-null one is
                // the fetched detail.
                trackRepository.fetchTrackDetail(trackUrlKey, vid, playInfo).addObserver(object : OrderedErrorHandler<Track>() {
                    override fun onError(track: Track?, err: ErrorCode) {
                        // On failure listeners get onTrackInfoFailed for the requested track and
                        // nothing else changes.
                        if (track == null) {
                            recordLoadingFailure(requestTrack,
                                err.code,
                                err.message,
                                PlayLoadingFailEvent.ErrType.playerInfo)
                            playerListeners.forEach { listener ->
                                listener.onTrackInfoFailed(requestTrack)
                            }
                        } else {
                            com.bytedance.common.utility.f.c(TAG, "playingModel request success ")

                            // A reply is dropped when lastRequestedTrack has since moved to
                            // another track or been cleared by stopPlayback or pausePlayback, so a
                            // stale reply cannot start the wrong track.
                            if (lastRequestedTrack?.getTrackId() != track.getTrackId()) {
                                com.bytedance.common.utility.f.c(TAG, "playing Callback discard")
                                return
                            }

                            // A reply with a non-empty name replaces all fields; an empty name
                            // means only share URL and player info are copied onto the queued
                            // entry.
                            if (track.getName().length > 0) {
                                lastRequestedTrack?.copyFrom(track)
                            } else {
                                lastRequestedTrack?.setShareUrl(track.getShareUrl())
                                lastRequestedTrack?.setImmersionPlayerInfo(track.getImmersionPlayerInfo())
                                lastRequestedTrack?.setPlayerInfo(track.getPlayerInfo())

                            }


                            playerListeners.forEach { listener ->
                                listener.onTrackInfoLoaded(track)
                            }

                            // Playback starts on the queued entry (lastRequestedTrack), not on the
                            // reply object, so listeners and the engine see the list's own Track.
                            if (onWifiPlay) {
                                val model: PlayerInfo? = track.getPlayerInfo()
                                val requested = lastRequestedTrack
                                if (model != null && requested != null) {
                                    musicPlayer.playVideo(requested, model)
                                    startPlayerInternal()
                                }
                            }
                        }
                    }
                })
                // Marks this track as requested so repeated calls skip the fetch until something
                // clears the field.
                lastRequestedTrack = requestTrack

            }
        }
    }

    /**
     * Player Control
     */
    private fun startPlayerInternal() {

        // isPlaying is set before resuming; if the engine throws, the queue moves on as if the
        // track had finished.
        try {
            isPlaying = true
            musicPlayer.resume()
        } catch (e: Exception) {
            skipToNextOnError()
        }
    }

    /**
     * Datalog
     */
    private fun fillAudioEventData(data: AudioEventData) {
        // is_background is 1 whenever the app is not in the foreground; net_type is wifi only on a
        // non-mobile connection, and others covers mobile and offline.
        data.is_background = if (ActivityTracker.isForeground) 0 else 1
        data.net_type = if (AppUtil.isNonMobileConnected()) NetWorkEnum.wifi.name else NetWorkEnum.others.name
    }

    /**
     * Called by playNext after the index moved, so the logged data belongs to the new queued
     * track.
     */
    private fun logTrackEvent(track: Track?) {
        track?.getAudioEventData()?.let {
            fillAudioEventData(it)
            datalogReporter.logEvent(EnterNextSongEvent().setAudioEventData(it))
        }
    }

    /**
     * Counterpart of logTrackEvent for playPrevious, logging an EnterPreviousSongEvent.
     */
    private fun logPlayTrackEvent(track: Track?) {
        track?.getAudioEventData()?.let {
            fillAudioEventData(it)
            datalogReporter.logEvent(EnterPreviousSongEvent().setAudioEventData(it))
        }
    }

    /**
     * Sends one load-time event to the framework call under its logType and JSON, and the same
     * event to datalogReporter.
     */
    private fun logPlayStartEvent(track: Track) {
        val currentTime = System.currentTimeMillis()
        val event = PlayLoadingTimeEvent()
        event.session = playSessionId
        event.trackID = track.getTrackId()
        // Milliseconds from the fresh start in playCurrentTrack to the engine's start report, for
        // example 1800 − 1000 = 800.
        event.value = currentTime - playSessionStartTime
        event.vid = track.getVid()
        // Status is 2 on a non-mobile connection, 1 on any other available network, and 0 when
        // offline.
        event.status = if (AppUtil.isNonMobileConnected()) 2 else if (AppUtil.isNetworkAvailable()) 1 else 0
        com.bytedance.framwork.core.monitor.e.a(event.logType, event.toJsonObject())
        datalogReporter.logEvent(event)
    }

    /**
     * Same reporting path as logPlayStartEvent; a null description is sent as an empty string.
     */
    private fun recordLoadingFailure(track: Track, code: Int, desc: String?, type: PlayLoadingFailEvent.ErrType) {
        val event = PlayLoadingFailEvent()
        event.session = playSessionId
        event.trackID = track.getTrackId()
        event.vid = track.getVid()
        event.errCode = code
        event.errDesc = desc ?: ""
        event.errType = type
        event.status = if (AppUtil.isNonMobileConnected()) 2 else if (AppUtil.isNetworkAvailable()) 1 else 0
        com.bytedance.framwork.core.monitor.e.a(event.logType, event.toJsonObject())
        datalogReporter.logEvent(event)
    }

    /**
     * True whenever the engine is anything but idle, including paused.
     */
    fun isActive(): Boolean {
        return !musicPlayer.isIdle
    }

    /**
     * For Lifecycle
     */
    override fun onCreate() {
        // The engine gets its logger, scene and listener before the saved playlist is restored, so
        // events from the restore carry the service's scene.
        com.bytedance.common.utility.f.c(TAG, "onCreateSelected")
        super.onCreate()
        settingModel = SettingModel(this)

        accountRepository = MyMusicRepository()
        musicPlayer.setEventLogger(datalogReporter)
        musicPlayer.setSceneState(sceneState)
        musicPlayer.listener = playerCallback

        quality = settingModel.getAudioQuality()
        setQuality(quality)

        // The saved index is applied only when the repository returns a stored list; setPlaylist
        // keeps the queue empty if any stored track lacks event data.
        val index = trackRepository.getTrackIndex()
        trackRepository.getLocalTracks()?.let { restoredTracks ->
            setPlaylist(restoredTracks)
            setCurrentIndexAndLoad(index, true)
            currentTrack = getQueuedTrack()
        }

        // Each Notification that PlayingNotification hands to this listener is posted again as the
        // foreground notification; failures are only logged.
        class CoverHolder : PlayingNotification.OnBitmapUpdatedListener {
            override fun onNotificationChanged(notification: Notification) {
                try {
                    startForeground(R.string.playerServiceNotificationId, notification)
                } catch (e: Exception) {
                    com.bytedance.common.utility.f.c(TAG, "update foreground service error", e)
                }
            }
        }

        notification = PlayingNotification(CoverHolder())
        bachMediaSession = MediaSessionController(this)
        // Publishing the session token in onCreate lets connected browser clients reach the media
        // session.
        sessionToken = bachMediaSession.getSessionToken()
    }

    /**
     * API For MediaSession
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "onStartCommand")

        // Media button intents are passed to the session before any notification command is
        // handled.
        MediaButtonReceiver.handleIntent(bachMediaSession.mMediaSessionCompat, intent)
        super.onStartCommand(intent, flags, startId)

        // While the service flag says playing, each start command re-posts the notification for
        // the queued track.
        getQueuedTrack()?.let { track ->
            if (isBuffering()) {
                playTrack(track)
            }
        }
        if (intent != null) {
            // Notification commands: 1 previous, 2 next, 3 toggle, 4 close; 0, the default, does
            // nothing.
            when (intent.getIntExtra("command_from_notification", 0)) {
                // After moving the index, pause() forwards to bachMediaSession.play() for the
                // newly queued track.
                1 -> {
                    com.bytedance.common.utility.f.c(TAG, "COMMAND_PREV_TRACK")
                    playPrevious()
                    pause()
                }

                2 -> {
                    com.bytedance.common.utility.f.c(TAG, "COMMAND_NEXT_TRACK")
                    playNext()
                    pause()
                }

                // When the service flag is set, release() forwards to bachMediaSession.pause();
                // otherwise pause() forwards to bachMediaSession.play().
                3 -> {
                    com.bytedance.common.utility.f.c(TAG, "COMMAND_PLAY_OR_PAUSE")
                    if (isBuffering()) release() else pause()
                }
                // Stops the service and tells in-process receivers of "action_close_app" to close.
                4 -> {
                    com.bytedance.common.utility.f.c(TAG, "COMMAND_CLOSE_APP")
                    stopSelf()
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("action_close_app"))
                }
            }
        }
        // START_STICKY lets the system restart the service with a null intent, which is why the
        // intent is null-checked above.
        return Service.START_STICKY
    }

    /**
     * Posts the foreground notification for the given track and the current isPlaying flag; any
     * exception is printed and swallowed.
     */
    override fun playTrack(track: Track) {
        try {
            val now = System.currentTimeMillis()
            // Notification updates closer than 150 ms apart are postponed.
            if (now - lastNotifyTime < 150)
                // Each postponed call schedules its own retry 150 ms later; for example calls at 0
                // and 100 ms post at 0 and retry the second at 250 ms.
                MainHandler.postWithTokenDelayed(Runnable { playTrack(track) }, TAG, 150)
            else {
                lastNotifyTime = now
                startForeground(R.string.playerServiceNotificationId, notification.buildNotification(track, isPlaying))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        bachMediaSession.release()
        musicPlayer.release()
        // Drops notification retries still queued under TAG so none runs after the service is
        // gone.
        MainHandler.cancelWithToken(TAG)
        notification.cancelNotification()

        lastRequestedTrack = null
        super.onDestroy()
    }

    /**
     * Binder
     */
    override fun onBind(intent: Intent?): IBinder {
        // PlayerBinder is handed this service, so bound clients drive playback through it
        // directly.
        bindCount++
        com.bytedance.common.utility.f.c(TAG, "onBind $bindCount")
        return PlayerBinder(this)
    }

    override fun onRebind(intent: Intent?) {
        bindCount++
        com.bytedance.common.utility.f.c(TAG, "onRebind $bindCount")
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        bindCount--
        com.bytedance.common.utility.f.c(TAG, "onUnbind $bindCount")
        // Returning true makes the system call onRebind for later binds.
        return true
    }

    /**
     * Passes both results through unchanged to the wrapped callback.
     */
    private class PermissionCallbackWrapper(private val callback: PermissionCallback) : PermissionCallback {
        override fun onGranted() {
            callback.onGranted()
        }

        override fun onDenied(permissions: List<String>) {
            callback.onDenied(permissions)
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with rationale and denial texts from resources; the callback
     * hears the outcome, asynchronously or not as AcpManager decides.
     */
    private fun requestStoragePermission(callback: PermissionCallback) {
        val context = AppUtil.context
        val options = AcpOptions.Builder()
            .setPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            .setRationalBtnText(context.getString(R.string.download_permission_def_rational_btn_text))
            .setRationalMessage(context.getString(R.string.download_permission_def_rational_message))
            .setDeniedCloseBtnText(context.getString(R.string.download_permission_def_denied_close_btn_text))
            .setDeniedSettingBtnText(context.getString(R.string.download_permission_def_denied_setting_btn_text))
            .setDeniedMessage(context.getString(R.string.download_permission_def_denied_message))
            .build()
        AcpManager.request(context, options, PermissionCallbackWrapper(callback))
    }


    /**
     * Forwards to bachMediaSession.play(); queue changes from notifications and the engine
     * callbacks rely on it.
     */
    override fun pause() {
        bachMediaSession.play()
    }

    /**
     * Starts or resumes the queued track: it updates the scene, decides between resume and fresh
     * start, then picks the first usable source in order: engine cache, downloaded file, network
     * stream.
     */
    fun playCurrentTrack() {
        getQueuedTrack()?.let { track ->
            track.getAudioEventData()?.position.let {
                // The page type comes from the event data's position label and falls back to
                // PageType.List.
                setScene(track.getTrackId(),
                    GroupType.Track,
                    PageType.fromLabel(it ?: PageType.List.label))
            }
            sceneState.scene = Scene.fromValue(track.getAudioEventData()?.scene_name ?: "")
            sceneState.requestId = track.getAudioEventData()?.requestId ?: ""

            track.loadPlayerInfo()
            // Repeating the last started track does not restart it: a paused engine resumes, a
            // playing engine is left as is, and only the player info may be refreshed.
            if (requestingTrack == track) {
                when {
                    isCompleted() -> {
                        startPlayerInternal()
                        if (track.needsPlayerInfoRefresh()) {
                            loadPlayingModel(false)
                        }
                        return
                    }
                    isPrepared() -> {
                        if (track.needsPlayerInfoRefresh()) {
                            loadPlayingModel(false)
                        }
                        return
                    }
                    isPlaying -> return
                }
            }
            // Every fresh start stops the engine first, which also clears lastRequestedTrack so a
            // new detail request can go out.
            resume()

            playSessionId = UUID.randomUUID().toString()
            playSessionStartTime = System.currentTimeMillis()
            isPlaying = true
            requestingTrack = track
            playerListeners.forEach { listener ->
                listener.onPlayStart(track)
            }
            // The previous track is pushed only when the queue step came from a shuffle pick, so
            // direct selection via setQueueIndex adds no back-history.
            if (loopMode == LoopMode.LOOP_MODE_SHUFFLE) {
                val previous = lastPlayedTrack
                if (shouldPushPrevious && previous != null) {
                    playedTrackStack.push(previous)
                }
                shuffleHistory.add(track)
            }
            com.bytedance.common.utility.f.c(TAG,
                playedTrackStack.joinToString(prefix = "[", postfix = "]") { trackList.indexOf(it).toString() })
            com.bytedance.common.utility.f.c(TAG,
                shuffleHistory.joinToString(prefix = "[", postfix = "]") { trackList.indexOf(it).toString() })
            lastPlayedTrack = track
            shouldPushPrevious = false

            // Set by any branch that chose a local source, including those still waiting on the
            // permission, so streaming is not also tried.
            var playing = false
            // The cache key joins the vid and the quality name, for example "<vid>_higher", so a
            // quality change misses the old cache.
            val cacheInfo = com.ss.ttvideoengine.g.a().a(track.getVid() + "_" + this.quality.name)
            val media = MediaManager.getMedia(track.getVid(), 1)
            val localFile: File? = media.file

            // The cache entry is used only when the file it names still exists.
            if (cacheInfo != null && File(cacheInfo.a).exists()) {
                playing = true
                val movie = cacheInfo.d
                val path = cacheInfo.a
                musicPlayer.playLocalFile(track, movie, path)
                startPlayerInternal()

                if (track.needsPlayerInfoRefresh()) {
                    loadPlayingModel(false)
                } else {
                    if (track.shouldLoadLyric()) {
                        loadLyric()
                    } else {
                        playerListeners.forEach { listener ->
                            track.getLyric()?. let { str ->
                                listener.onLyricLoaded(str)
                            }
                        }
                    }
                }

            } else if (track.getState() == 0 && localFile != null && localFile.exists()) {
                // Storage permission is needed first; if it is denied, listeners get state 2 and
                // nothing plays.
                playing = true
                requestStoragePermission(object : PermissionCallback {
                    override fun onGranted() {
                        val path = localFile.path

                        musicPlayer.playLocalFile(track, media.decryptKey, path)
                        startPlayerInternal()

                        if (track.needsPlayerInfoRefresh()) {
                            loadPlayingModel(false)
                        } else {
                            if (track.shouldLoadLyric()) {
                                loadLyric()
                            } else {
                                playerListeners.forEach { listener ->
                                    track.getLyric()?. let { str ->
                                        listener.onLyricLoaded(str)
                                    }
                                }
                            }

                        }
                    }

                    override fun onDenied(permissions: List<String>) {
                        playerListeners.forEach { listener ->
                            listener.onPlaybackStateChanged(2)
                        }
                    }

                })

            } else if (track.getState() == 1 && localFile != null && localFile.exists()) {
                // Plays the file with no decrypt key and loads no lyric or player info.
                playing = true
                requestStoragePermission(object : PermissionCallback {
                    override fun onGranted() {
                        val path = localFile.path
                        musicPlayer.playLocalFile(track, null, path)
                        startPlayerInternal()
                    }

                    override fun onDenied(permissions: List<String>) {
                        playerListeners.forEach { listener ->
                            listener.onPlaybackStateChanged(2)
                        }
                    }
                })
            }

            // Streaming needs a network and a vid; without either, only the notification below is
            // updated.
            if (!playing &&
                AppUtil.isNetworkAvailable() &&
                track.hasVid()
            ) {
                // On a mobile connection streaming needs mobileDataAllowed; otherwise the session
                // is paused and listeners get onMobileDataBlocked.
                if (!AppUtil.isNonMobileConnected()) {
                    if (mobileDataAllowed) {
                        if (track.needsPlayerInfoRefresh()) {
                            loadPlayingModel(true)
                        } else {
                            val model: PlayerInfo? = track.getPlayerInfo()
                            if (model != null) {
                                musicPlayer.playVideo(track, model)
                                startPlayerInternal()
                            } else {
                                throw NullPointerException()
                            }

                        }
                        if (track.shouldLoadLyric()) {
                            loadLyric()
                        } else {
                            playerListeners.forEach { listener ->
                                track.getLyric()?. let { lyric ->
                                    listener.onLyricLoaded(lyric)
                                }
                            }
                        }
                    } else {
                        this.release()
                        this.playerListeners.forEach { listener ->
                            listener.onMobileDataBlocked()
                        }
                    }
                } else {
                    // On a non-mobile connection, a track whose player info needs refreshing
                    // starts from the detail reply in loadPlayingModel instead of here.
                    if (track.needsPlayerInfoRefresh()) {
                        loadPlayingModel(true)
                    } else {
                        val model: PlayerInfo? = track.getPlayerInfo()
                        if (model != null) {
                            musicPlayer.playVideo(track, model)
                            startPlayerInternal()
                        }
                    }
                    if (track.shouldLoadLyric()) {
                        loadLyric()
                    } else {
                        playerListeners.forEach { listener ->
                            track.getLyric()?. let { lyric ->
                                listener.onLyricLoaded(lyric)
                            }
                        }
                    }
                }
            }
            // Tracks in state 1 are not added to recently played.
            if (track.getState() != 1) {
                addToRecentlyPlayed()
            }

            // The notification is posted on every path that reaches here, including sources still
            // waiting on a permission.
            playTrack(track)
        }
    }

    /**
     * Delegates to stopPlayback, so a call stops the engine and clears the request marker.
     */
    override fun resume() {
        stopPlayback()
    }

    /**
     * Listeners get state 0 only while the engine reports loading; the flag and the request marker
     * are cleared before the engine stops.
     */
    fun stopPlayback() {
        if (isShuffleEnabled()) {
            playerListeners.forEach { listener ->
                listener.onPlaybackStateChanged(0)
            }
        }
        isPlaying = false
        clearCurrentTrackRef()
        musicPlayer.stop()
    }

    /**
     * Clearing it makes loadPlayingModel drop replies in flight and allows the same track to be
     * requested again.
     */
    private fun clearCurrentTrackRef() {
        lastRequestedTrack = null
    }

    /**
     * Forwards to bachMediaSession.pause().
     */
    override fun release() {
        bachMediaSession.pause()
    }

    fun pausePlayback() {
        isPlaying = false
        clearCurrentTrackRef()
        // While the engine reports loading, a full stop is done through resume() instead of an
        // engine pause.
        if (isShuffleEnabled()) {
            this.resume()
        } else {
            musicPlayer.pause()
        }
        com.bytedance.common.utility.f.c(TAG, "musicPlayer pauseClicked called")
    }

    /**
     * The given flag becomes mobileDataAllowed, the switch for streaming on mobile data.
     */
    override fun setMuted(muted: Boolean) {
        mobileDataAllowed = muted
    }

    override fun setVolume(volume: Float) {
        musicPlayer.setVolume(volume)
    }

    /**
     * The engine seeks by the share of the track, so the position is turned into one.
     */
    override fun seekTo(position: Int) {
        // Float division: position 30000 over 120000 gives 0.25; a value of 0 from getDuration
        // gives Infinity, or NaN for position 0, which is passed on unchanged.
        musicPlayer.seekTo(position.toFloat() / getDuration())
    }

    /**
     * Answers with musicPlayer.isSeeking(track); the queue is left untouched.
     */
    override fun removeTrack(track: Track?): Boolean {
        return musicPlayer.isSeeking(track)
    }

    /**
     * Cached neighbour set by updatePrevNextTracks, advanceTrack or retreatTrack; null until one
     * of them has run on a non-empty queue.
     */
    override fun getPreviousTrack(): Track? {
        return previousTrack
    }

    override fun getNextTrack(): Track? {
        return nextTrack
    }

    // Takes the last queued track first, otherwise a random playable one not yet played in this round.
    private fun chooseShuffleIndex(gotoPrevious: Boolean = true): Int {
        // Default true, so any forward shuffle pick marks the next fresh start to push the current
        // track onto the back-history.
        shouldPushPrevious = gotoPrevious
        if (shuffleQueue.isNotEmpty()) {
            val track = shuffleQueue.last()
            shuffleQueue.remove(track)
            val index = trackList.indexOf(track)
            if (index >= 0) {
                return index
            }
        }
        // Candidates are the tracks not played this round that have a local file.
        val candidates = ArrayList<Track>()
        candidates.addAll(trackList)
        candidates.removeAll(shuffleHistory)
        val i = candidates.iterator()
        while (i.hasNext()) {
            val track = i.next()
            if (!track.hasLocalFile()) {
                i.remove()
            }
        }
        // Once every playable track was played, a new round starts over the whole list;
        // nextValidIndex then skips picks without a local file.
        if (candidates.isEmpty()) {
            shuffleHistory.clear()
            candidates.addAll(trackList)
        }
        // Needs a non-empty trackList, as nextInt throws for a bound of 0.
        val track = candidates[random.nextInt(candidates.size)]
        return trackList.indexOf(track)
    }

    /**
     * Steps forward until a track with a local file is found; an automatic step in single mode
     * stays on the same index. trackList must be non-empty, since the index is taken modulo its
     * size.
     */
    private fun nextValidIndex(index: Int, isAuto: Boolean): Int {
        var idx = index
        do {
            if (isAuto) {
                when (loopMode) {
                    LoopMode.LOOP_MODE_SINGLE -> {
                        //do nothing
                    }
                    LoopMode.LOOP_MODE_LIST -> ++idx
                    LoopMode.LOOP_MODE_SHUFFLE -> idx = chooseShuffleIndex()
                }
            } else {
                when (loopMode) {
                    LoopMode.LOOP_MODE_SINGLE, LoopMode.LOOP_MODE_LIST -> ++idx
                    LoopMode.LOOP_MODE_SHUFFLE -> idx = chooseShuffleIndex()
                }
            }
            // Wraps into range: in a list of 5, index 5 becomes 0 and −1 becomes 4.
            while (idx < 0) {
                idx += trackList.size
            }
            idx %= trackList.size
        } while (!trackList[idx].hasLocalFile())
        return idx
    }

    /**
     * Pops the shuffle back-history; with an empty stack or a popped track no longer in the list,
     * a random pick is used that does not mark a push.
     */
    private fun getPreviousShuffleIndex(): Int {
        if (playedTrackStack.isEmpty()) {
            return chooseShuffleIndex(gotoPrevious = false)
        } else {
            val track = playedTrackStack.pop()
            var index = trackList.indexOf(track)
            if (index < 0) {
                index = chooseShuffleIndex(gotoPrevious = false)
            }
            return index
        }
    }

    /**
     * Mirror of nextValidIndex stepping backwards; in shuffle mode each call pops
     * playedTrackStack, so calling it changes the history.
     */
    private fun previousValidIndex(index: Int, isAuto: Boolean): Int {
        var idx = index
        do {
            if (isAuto) {
                when (loopMode) {
                    LoopMode.LOOP_MODE_SINGLE -> {
                        //do nothing
                    }
                    LoopMode.LOOP_MODE_LIST -> --idx
                    LoopMode.LOOP_MODE_SHUFFLE -> idx = getPreviousShuffleIndex()
                }
            } else {
                when (loopMode) {
                    LoopMode.LOOP_MODE_SINGLE, LoopMode.LOOP_MODE_LIST -> --idx
                    LoopMode.LOOP_MODE_SHUFFLE -> idx = getPreviousShuffleIndex()
                }
            }
            while (idx < 0) {
                idx += trackList.size
            }
            idx %= trackList.size
        } while (!trackList[idx].hasLocalFile())
        return idx
    }

    /**
     * Wraps the index into range, moves on to the next track with a local file if needed and saves
     * the result; an empty list leaves currentIndex as it was.
     */
    private fun setCurrentIndex(index: Int) {
        var idx = index
        if (trackList.isNotEmpty()) {
            // For example −1 in a list of 4 becomes 3.
            while (idx < 0) {
                idx += trackList.size
            }
            currentIndex = idx % trackList.size
            // In shuffle mode this forward step is a random pick rather than the next index.
            if (!trackList[currentIndex].hasLocalFile()) {
                currentIndex = nextValidIndex(currentIndex, false)
            }
            trackRepository.setTrackIndex(currentIndex)
        }
    }

    /**
     * Used by onCreate to restore the saved index and fill the cached neighbours.
     */
    private fun setCurrentIndexAndLoad(index: Int, updateNeighbors: Boolean) {
        setCurrentIndex(index)
        if (updateNeighbors) {
            updatePrevNextTracks()
        }
    }

    /**
     * Direct selection: the new entry's event data is tagged as a page click.
     */
    override fun setQueueIndex(index: Int) {
        setCurrentIndex(index)
        getQueuedTrack()?.getAudioEventData()?.let {
            it.play_action_type = PlayActionTypeEnum.click_page
            it.over_state = AudioEventData.OverState.shift
        }
        updatePrevNextTracks()
        // Reset after updatePrevNextTracks, whose shuffle picks can set the flag, so a direct pick
        // pushes nothing onto the back-history.
        shouldPushPrevious = false
    }

    /**
     * Previous comes from the back-history when there is one, next from the shuffle queue when
     * there is one; otherwise they are computed, which in shuffle mode draws random picks.
     */
    private fun updatePrevNextTracks() {
        if (trackList.isNotEmpty()) {
            if (playedTrackStack.isNotEmpty()) {
                previousTrack = playedTrackStack.peek()
            } else {
                previousTrack = trackList[previousValidIndex(currentIndex, false)]
            }
            if (shuffleQueue.isNotEmpty()) {
                nextTrack = shuffleQueue.last()
            } else {
                nextTrack = trackList[nextValidIndex(currentIndex, false)]
            }
        }
    }

    /**
     * Tracks not in the list are ignored and the index stays as it was.
     */
    private fun selectTrack(track: Track) {
        val index = trackList.indexOf(track)
        if (index >= 0) {
            setCurrentIndex(index)
        }
    }

    /**
     * Moves the index one step forward per loop mode and updates the cached neighbours; does
     * nothing while no track is queued.
     */
    private fun advanceTrack(autoStep: Boolean) = getQueuedTrack()?.let {
        if (loopMode == LoopMode.LOOP_MODE_SHUFFLE) {
            // A queued shuffle track wins over the precomputed nextTrack and is removed from the
            // queue as it is taken.
            if (shuffleQueue.isNotEmpty()) {
                val currentTrack = shuffleQueue.last()
                selectTrack(currentTrack)
                shuffleQueue.remove(currentTrack)
                nextTrack = if (shuffleQueue.isNotEmpty()) {
                    shuffleQueue.last()
                } else {
                    trackList[nextValidIndex(currentIndex, false)]
                }
                previousTrack = it
            } else {
                // Plays the random pick made when nextTrack was computed, so the track that was
                // shown as next is the one that plays.
                selectTrack(nextTrack!!)
                previousTrack = it
                nextTrack = trackList[nextValidIndex(currentIndex, false)]
            }
            // Marks the next fresh start to push the outgoing track onto playedTrackStack.
            shouldPushPrevious = true
        } else if (loopMode == LoopMode.LOOP_MODE_LIST) {
            // An automatic step in list mode moves one index forward and wraps at the end.
            setCurrentIndex(nextValidIndex(currentIndex, autoStep))
            previousTrack = trackList[previousValidIndex(currentIndex, false)]
            nextTrack = trackList[nextValidIndex(currentIndex, false)]
        } else if (loopMode == LoopMode.LOOP_MODE_SINGLE) {
            // Single mode ignores automatic steps, so a finished track repeats; a manual step
            // moves like list mode.
            if (!autoStep) {
                setCurrentIndex(nextValidIndex(currentIndex, autoStep))
                previousTrack = trackList[previousValidIndex(currentIndex, false)]
                nextTrack = trackList[nextValidIndex(currentIndex, false)]
            }
        }
    }

    /**
     * Advances as an automatic step and tags the new queued track with auto_play and finished.
     */
    private fun onTrackFinished() {
        advanceTrack(true)
        getQueuedTrack()?.getAudioEventData()?.let {
            it.play_action_type = PlayActionTypeEnum.auto_play
        }
        getQueuedTrack()?.getAudioEventData()?.let {
            it.over_state = AudioEventData.OverState.finished
        }
    }

    /**
     * Moves forward as a user action, tags the new queued track and logs it; starting playback is
     * left to the caller.
     */
    override fun playNext() {
        advanceTrack(false)
        getQueuedTrack()?.getAudioEventData()?.let {
            it.play_action_type = PlayActionTypeEnum.click_next_or_previous
        }
        getQueuedTrack()?.getAudioEventData()?.let {
            it.over_state = AudioEventData.OverState.next
        }
        logTrackEvent(getQueuedTrack())
    }

    /**
     * Mirror of advanceTrack going backwards; in shuffle mode it pops the back-history when there
     * is one, otherwise it selects the cached previousTrack.
     */
    private fun retreatTrack(autoStep: Boolean) = getQueuedTrack()?.let {
        if (loopMode == LoopMode.LOOP_MODE_SHUFFLE) {
            if (playedTrackStack.isNotEmpty()) {
                val track = playedTrackStack.pop()
                selectTrack(track)
                if (playedTrackStack.isNotEmpty()) {
                    previousTrack = playedTrackStack.peek()
                } else {
                    previousTrack = trackList[previousValidIndex(currentIndex, false)]
                }
            } else {
                // Relies on previousTrack already being set, as updatePrevNextTracks does for any
                // non-empty queue.
                selectTrack(previousTrack!!)
                previousTrack = trackList[previousValidIndex(currentIndex, false)]
            }
        } else if (loopMode == LoopMode.LOOP_MODE_SINGLE) {
            if (!autoStep) {
                setCurrentIndex(previousValidIndex(currentIndex, autoStep))
                previousTrack = trackList[previousValidIndex(currentIndex, false)]
                nextTrack = trackList[nextValidIndex(currentIndex, false)]
            }
        } else if (loopMode == LoopMode.LOOP_MODE_LIST) {
            setCurrentIndex(previousValidIndex(currentIndex, autoStep))
            previousTrack = trackList[previousValidIndex(currentIndex, false)]
            nextTrack = trackList[nextValidIndex(currentIndex, false)]
        }
    }

    /**
     * Moves back as a user action, tags the new queued track and logs it.
     */
    override fun playPrevious() {
        retreatTrack(false)
        getQueuedTrack()?.getAudioEventData()?.let {
            it.play_action_type = PlayActionTypeEnum.click_next_or_previous
        }
        getQueuedTrack()?.getAudioEventData()?.let {
            it.over_state = AudioEventData.OverState.previous
        }
        logPlayTrackEvent(getQueuedTrack())
    }

    /**
     * Advances as if the track had finished, then forwards to bachMediaSession.play() for the new
     * entry.
     */
    private fun skipToNextOnError() {
        onTrackFinished()
        pause()
    }

    override fun getCurrentIndex(): Int {
        return musicPlayer.playbackState
    }

    override fun isPlaying(): Boolean {
        return isPlaying
    }

    override fun isPrepared(): Boolean {
        return musicPlayer.isPlaying
    }

    /**
     * Reads the same service flag as isPlaying(); onStartCommand uses it to choose between release
     * and pause.
     */
    override fun isBuffering(): Boolean {
        return isPlaying
    }

    override fun isShuffleEnabled(): Boolean {
        return musicPlayer.isLoading
    }

    override fun isCompleted(): Boolean {
        return musicPlayer.isPaused
    }

    override fun getCurrentTrack(): Track? {
        return currentTrack
    }

    /**
     * Null on an empty queue or an index out of range, which makes every engine callback a no-op.
     */
    override fun getQueuedTrack(): Track? {
        if (trackList.isNotEmpty() && trackList.size > currentIndex && currentIndex >= 0) {
            return trackList[currentIndex]
        }
        return null
    }

    override fun getDuration(): Int {
        return musicPlayer.currentPosition
    }

    override fun getPosition(): Int {
        return musicPlayer.loadedPosition
    }

    override fun getVolume(): Float {
        return musicPlayer.bufferedRatio
    }

    /**
     * Copies repository data into the queue entry that equals the stored track by equals; unknown
     * ids and tracks not in the queue change nothing.
     */
    override fun updateTrack(trackId: String) {
        val track = trackRepository.getTrackById(trackId)
        if (track != null) {
            val index = trackList.indexOf(track)
            if (index >= 0) {
                trackList[index].copyFrom(track)
            }
        }
    }

    /**
     * Replaces the queue only when every track has event data and at least one has a local file;
     * an empty list or a rejected list leaves the queue, index and history as they were.
     */
    override fun setPlaylist(playList: List<Track>) {
        var hasPlayable = false
        for (track in playList) {
            // One track without event data rejects the whole list.
            if (track.getAudioEventData() == null) {
                return
            }
            if (track.hasLocalFile()) {
                hasPlayable = true
            }
        }
        // All shuffle history and cached neighbours are reset, but currentIndex is not; callers
        // set it afterwards.
        if (hasPlayable) {
            trackList.clear()
            playedTrackStack.clear()
            shuffleHistory.clear()
            shuffleQueue.clear()
            previousTrack = null
            nextTrack = null
            trackList.addAll(playList)
            trackRepository.saveTracks(trackList)
        }
    }

    /**
     * Returns a new list, so changing it does not change the queue.
     */
    override fun getPlaylist(): List<Track> {
        return ArrayList<Track>(trackList)
    }

    /**
     * Returns the track's index, inserting it right after the current one when absent; returns −1
     * if it has no event data or no local file. For example with currentIndex 2 a new track goes
     * to index 3.
     */
    override fun indexOfTrack(track: Track): Int {
        var index = -1
        if (track.getAudioEventData() != null && track.hasLocalFile()) {
            index = trackList.indexOf(track)
            if (index < 0) {
                if (trackList.isEmpty()) {
                    trackList.add(track)
                    index = 0
                } else {
                    // In an empty list the track simply becomes index 0 above.
                    trackList.add(currentIndex + 1, track)
                    index = currentIndex + 1
                }
            }
        }
        return index
    }

    // Places the track right after the current one, moving it if it is already in the list.
    override fun getTrackDuration(track: Track): Int {
        // Example: queue [A,B,C,D] at index 0, track C at 2: C is inserted at 1 giving
        // [A,C,B,C,D], the old C at 3 is removed, and 1 is returned.
        var index = -1
        if (track.getAudioEventData() != null && track.hasLocalFile()) {
            // The track becomes nextTrack only when it is not the one queued now; in shuffle mode
            // it is also queued for the next pick.
            if (getQueuedTrack() != track) {
                nextTrack = track
                if (loopMode == LoopMode.LOOP_MODE_SHUFFLE) {
                    shuffleQueue.add(track)
                }
            }
            if (trackList.isEmpty()) {
                trackList.add(track)
                index = 0
            } else {
                index = trackList.indexOf(track)
                if (index < 0) {
                    index = currentIndex + 1
                    trackList.add(index, track)
                } else {
                    // When the track is already current nothing moves and its own index is
                    // returned.
                    if (currentIndex == index) {
                    } else if (currentIndex < index) {
                        trackList.add(currentIndex + 1, track)
                        trackList.removeAt(index + 1)
                        index = currentIndex + 1
                    } else {
                        // Example: [A,B,C,D] at index 3 with track B: B goes to 4, the old B at 1
                        // is removed giving [A,C,D,B], 3 is returned and currentIndex drops to 2
                        // so D stays current.
                        trackList.add(currentIndex + 1, track)
                        trackList.removeAt(index)
                        index = currentIndex
                        --currentIndex
                    }
                }
            }
        }
        return index
    }

    /**
     * The stored quality feeds the cache key in playCurrentTrack, so it must change together with
     * the engine's setting.
     */
    override fun setQuality(quality: QUALITY) {
        musicPlayer.setQuality(quality)
        this.quality = quality
    }

    /**
     * Sets the group id and type on sceneState; the page type is not stored.
     */
    override fun setScene(id: String,
                          type: GroupType,
                          pageType: PageType) {
        sceneState.groupId = id
        sceneState.groupType = type
    }

    override fun getCurrentState(): SceneState {
        return sceneState
    }

    /**
     * Clears all earlier listeners first, so only the newest one is registered.
     */
    override fun addPlayerListener(playerListener: PlayerListener) {
        playerListeners.removeAll { true }
        playerListeners.add(playerListener)
    }

    override fun removePlayerListener(playerListener: PlayerListener) {
        playerListeners.remove(playerListener)
    }

    /**
     * Clears all shuffle history, then moves to the next mode in declaration order, wrapping: LIST
     * to SINGLE, SINGLE to SHUFFLE, SHUFFLE to LIST, and recomputes the neighbours.
     */
    override fun getLoopMode(): LoopMode {
        playedTrackStack.clear()
        shuffleHistory.clear()
        shuffleQueue.clear()
        val enums = LoopMode.values()
        // For example SHUFFLE has ordinal 2, and (2 + 1) % 3 = 0 gives LIST.
        loopMode = enums[(loopMode.ordinal + 1) % enums.size]
        updatePrevNextTracks()
        return loopMode
    }

    override fun getPreferredLoopMode(): LoopMode {
        return loopMode
    }

    /**
     * A track from the device plays without a lyric; another loads its lyric once.
     */
    private fun Track.shouldLoadLyric() = !isStateReady() && getLyric() == null

    /**
     * getLoopMode cycles through these by ordinal, so the declaration order is the order the user
     * steps through.
     */
    enum class LoopMode {
        LOOP_MODE_LIST,
        LOOP_MODE_SINGLE,
        LOOP_MODE_SHUFFLE
    }

    companion object
}
