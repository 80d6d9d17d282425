package com.aldenor.android.bach.playing.service

import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.player.PlayerListener
import com.aldenor.android.bach.common.services.PlayerService

/**
 * Properties are read-only here, so callers change playback state through the methods.
 */
interface PlaybackController {
    val currentIndex: Int
    val isPlaying: Boolean
    val isPrepared: Boolean
    val isBuffering: Boolean
    val isShuffleEnabled: Boolean
    val isCompleted: Boolean
    /**
     * Nullable, so callers must handle having no current track.
     */
    val currentTrack: Track?
    val queuedTrack: Track?
    val duration: Int
    val position: Int
    val volume: Float
    val playlist: List<Track>
    val loopMode: PlayerService.LoopMode
    val preferredLoopMode: PlayerService.LoopMode

    /**
     * Nullable result; check it before use, as with getNextTrack.
     */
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

    fun setPlaylistId(playlistId: String)

    fun setPlaylist(playlist: List<Track>)

    fun release()

    fun addPlayerListener(listener: PlayerListener)

    fun removePlayerListener(listener: PlayerListener)

    /**
     * Accepts null and returns a Boolean, so callers should check the result rather than assume
     * removal.
     */
    fun removeTrack(track: com.aldenor.android.bach.common.db.Track?): Boolean

    fun indexOfTrack(track: com.aldenor.android.bach.common.db.Track): Int
}
