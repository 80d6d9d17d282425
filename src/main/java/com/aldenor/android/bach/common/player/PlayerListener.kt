/*
 * Callback interface for playback of a Track, covering play and pause, progress, seeking, errors,
 * loading state, track info and lyric results, and mobile-data blocking.
 */
package com.aldenor.android.bach.common.player

import com.aldenor.android.bach.common.db.Track

/**
 * Only onPlay, onPlayFrom and onVideoEngine have empty default bodies, so implementers may skip
 * those three but must override every other callback.
 */
interface PlayerListener {
    fun onPlay(track: Track) {}
    fun onPause(track: Track)
    fun onStop(track: Track)
    fun onComplete(track: Track)
    fun onProgress(track: Track, position: Int)
    fun onError(track: Track)
    fun onPrepare(track: Track)
    fun onPlayFrom(track: Track, startPost: Int) {}
    fun onSeek(startPost: Int)
    fun onStart()
    fun onNext(track: Track)
    fun onUrl(key: String)
    fun onVideoEngine(videoEngine: com.ss.ttvideoengine.f.a?) {}
    fun onPlayStart(track: Track)
    fun onPlaybackStateChanged(state: Int)
    fun onLoadStateChanged(track: Track, state: Int)
    fun onRequestPlayerInfo(track: Track)
    fun onTrackInfoLoaded(track: Track)
    fun onTrackInfoFailed(track: Track)
    fun onLyricLoaded(lyric: String)
    fun onMobileDataBlocked()
}
