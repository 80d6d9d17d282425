/*
 * Defines the contract for a playback service: queries for queue position, playback flags, current
 * and queued tracks, timing, volume, playlist and loop modes, plus commands to move through the
 * queue, pause, resume, seek, change quality, volume and mute, edit the queue and register
 * PlayerListener objects. No member has a default body, so an implementing class must supply every
 * one.
 */
package com.aldenor.android.bach.playing.service

import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.player.PlayerListener
import com.aldenor.android.bach.common.services.PlayerService

/**
 * Read through the getters, so callers change playback state through the other methods.
 */
interface PlaybackController {
    fun getCurrentIndex(): Int
    fun isPlaying(): Boolean
    fun isPrepared(): Boolean
    fun isBuffering(): Boolean
    fun isShuffleEnabled(): Boolean
    fun isCompleted(): Boolean
    /**
     * The current and queued tracks are nullable, so callers must handle a null result from
     * either.
     */
    fun getCurrentTrack(): Track?
    fun getQueuedTrack(): Track?
    fun getDuration(): Int
    fun getPosition(): Int
    fun getVolume(): Float
    fun getPlaylist(): List<Track>
    fun getLoopMode(): PlayerService.LoopMode
    fun getPreferredLoopMode(): PlayerService.LoopMode

    fun getPreviousTrack(): com.aldenor.android.bach.common.db.Track?

    fun getNextTrack(): com.aldenor.android.bach.common.db.Track?

    fun getTrackDuration(track: com.aldenor.android.bach.common.db.Track): Int

    fun playNext()

    fun playPrevious()

    fun playTrack(track: com.aldenor.android.bach.common.db.Track)

    fun pause()

    fun resume()

    fun seekTo(position: Int)

    fun setQuality(quality: QUALITY)

    fun setVolume(volume: Float)

    fun setMuted(muted: Boolean)

    fun setQueueIndex(index: Int)

    fun updateTrack(trackId: String)

    fun setPlaylist(playlist: List<Track>)

    fun release()

    fun addPlayerListener(listener: PlayerListener)

    fun removePlayerListener(listener: PlayerListener)

    /**
     * Unlike playTrack and indexOfTrack, this takes a nullable track, so implementations must
     * accept null.
     */
    fun removeTrack(track: com.aldenor.android.bach.common.db.Track?): Boolean

    fun indexOfTrack(track: com.aldenor.android.bach.common.db.Track): Int
}
