/*
 * Binds a MediaSessionCompat to a PlayerService, so media buttons, transport controls, audio focus
 * changes and noisy-audio broadcasts all drive playback through one callback. Construction creates
 * the session and registers the noisy receiver. play and pause called from inside the app go
 * through the same sessionCallback as external commands. Each command in sessionCallback calls the
 * service and then publishes a new playback state. hasAudioFocus is set when a focus loss paused
 * playing audio and is cleared by play or pause; the focus listener resumes only while it is set.
 * release gives back focus, the receiver and the session.
 */
package com.aldenor.android.bach.common.services

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.session.MediaButtonReceiver
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent

import com.aldenor.android.common.AppUtil
import com.bytedance.common.utility.f

class MediaSessionController(val service: PlayerService) {
    /**
     * Assigned in setupMediaSession, which runs from init; reading it before then throws.
     */
    lateinit var mMediaSessionCompat: MediaSessionCompat
    private val stateBuilder = PlaybackStateCompat.Builder()
    private val logTag = "BachMediaSession"
    /**
     * True only while a focus loss has paused audio that was playing, so regaining focus may
     * resume it.
     */
    private var hasAudioFocus = false

    fun play() {
        // Goes through the session callback, so focus is requested and state is published just as
        // for an external play command.
        sessionCallback.onPlay()
    }

    fun pause() {
        sessionCallback.onPause()
    }

    fun getSessionToken(): MediaSessionCompat.Token {
        return mMediaSessionCompat.sessionToken
    }

    private fun updatePlaybackState(state: Int) {
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            stateBuilder.setActions(
                PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            )
        } else {
            stateBuilder.setActions(
                PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            )
        }
        // Position is reported as unknown and speed as 0 for every state.
        stateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0F)
        mMediaSessionCompat.setPlaybackState(stateBuilder.build())
    }

    private fun setupMediaSession() {
        val mediaButtonReceiver = ComponentName(AppUtil.context, MediaButtonReceiver::class.java)
        // The session is created with the media button receiver component and is also given an
        // explicit broadcast PendingIntent for ACTION_MEDIA_BUTTON.
        mMediaSessionCompat = MediaSessionCompat(AppUtil.context, "Tag", mediaButtonReceiver, null).apply {
            setCallback(sessionCallback)
            setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
            mediaButtonIntent.setClass(AppUtil.context, MediaButtonReceiver::class.java)
            val mbrIntent = PendingIntent.getBroadcast(AppUtil.context, 0, mediaButtonIntent, 0)
            setMediaButtonReceiver(mbrIntent)
        }
        // Publishes STOPPED before anything plays, so controllers see a defined state.
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED)
    }

    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // ACTION_AUDIO_BECOMING_NOISY arrives when audio is about to move to the speaker, for
            // example when headphones are unplugged, and playback is paused.
            pause()
        }
    }

    private fun registerNoisyReceiver() {
        val filter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        AppUtil.context.registerReceiver(noisyReceiver, filter)
    }

    private val sessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            super.onPlay()
            // Clears any pending resume. If focus is refused, nothing else happens: the session is
            // not activated and the service is not told to play.
            hasAudioFocus = false
            if (requestAudioFocus()) {
                mMediaSessionCompat.isActive = true
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
                service.playCurrentTrack()
            }
        }

        override fun onPause() {
            super.onPause()
            // A pause cancels any resume that a later focus gain would otherwise trigger.
            hasAudioFocus = false
            service.pausePlayback()
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
        }

        override fun onStop() {
            super.onStop()
            service.stopPlayback()
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED)
        }

        // Skipping starts playback the same way as onPlay, even from a paused state.
        override fun onSkipToNext() {
            super.onSkipToNext()
            // The service moves to the next track first, so if onPlay is then refused focus, the
            // new track is selected but not started.
            service.playNext()
            onPlay()
        }

        override fun onSkipToPrevious() {
            super.onSkipToPrevious()
            service.playPrevious()
            onPlay()
        }

        override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {
            // Key codes are only logged here; the super call does the actual dispatch to onPlay,
            // onPause and the other handlers.
            f.c(logTag, "onMediaButtonEvent")
            val ke = mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            when (ke.keyCode) {
                KeyEvent.KEYCODE_HEADSETHOOK -> {
                    f.c(logTag, "KEYCODE_HEADSETHOOK")
                }
                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    f.c(logTag, "KEYCODE_MEDIA_PLAY")
                }
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    f.c(logTag, "KEYCODE_MEDIA_PAUSE")
                }
                KeyEvent.KEYCODE_MEDIA_STOP -> {
                    f.c(logTag, "KEYCODE_MEDIA_STOP")
                }
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    f.c(logTag, "KEYCODE_MEDIA_PLAY_PAUSE")
                }
                KeyEvent.KEYCODE_MEDIA_NEXT -> {
                    f.c(logTag, "KEYCODE_MEDIA_NEXT")
                }
                KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                    f.c(logTag, "KEYCODE_MEDIA_PREVIOUS")
                }
            }
            return super.onMediaButtonEvent(mediaButtonEvent)
        }

        override fun onCustomAction(action: String?, extras: Bundle?) {
            super.onCustomAction(action, extras)
        }

        override fun onCommand(command: String?, extras: Bundle?, receiver: ResultReceiver?) {
            super.onCommand(command, extras, receiver)
        }

        override fun onSkipToQueueItem(id: Long) {
            super.onSkipToQueueItem(id)
        }
    }

    private val audioFocusListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // Resumes only if a loss paused audio that was playing; gaining focus in any
                    // other case leaves playback as it is.
                    if (hasAudioFocus) {
                        hasAudioFocus = false
                        play()
                    }
                }

                AudioManager.AUDIOFOCUS_LOSS -> {
                    // isPlaying is read before pause(), and the flag is set after it because
                    // onPause clears hasAudioFocus.
                    val isPlaying = service.isPlaying()
                    pause()
                    if (isPlaying) {
                        hasAudioFocus = true
                    }
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    // Handled the same way as a permanent loss. Other focus changes, such as a
                    // loss that allows ducking, are ignored.
                    val isPlaying = service.isPlaying()
                    pause()
                    if (isPlaying) {
                        hasAudioFocus = true
                    }
                }
            }
        }
    }

    /**
     * Must stay below sessionCallback and the receiver and listener properties. Kotlin runs
     * initializers in source order, so running setupMediaSession above them would register a null
     * callback.
     */
    init {
        setupMediaSession()
        registerNoisyReceiver()
    }

    private fun requestAudioFocus(): Boolean {
        val audioManager = AppUtil.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        val granted =  audioManager?.requestAudioFocus(
            audioFocusListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        // A missing AudioManager counts as a refusal.
        return granted != null && granted == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun release() {
        val audioManager = AppUtil.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        audioManager?.abandonAudioFocus(audioFocusListener)
        // unregisterReceiver throws if the receiver is no longer registered, so release should be
        // called only once per instance.
        AppUtil.context.unregisterReceiver(noisyReceiver)
        mMediaSessionCompat.release()
    }
}
