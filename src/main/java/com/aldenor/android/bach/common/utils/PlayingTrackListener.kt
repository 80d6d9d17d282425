/*
 * Callbacks through which PlayerEventObserver asks about the current track and reports what it is
 * doing.
 */
package com.aldenor.android.bach.common.utils

interface PlayingTrackListener {
    fun isCached(trackId: String): Boolean

    fun onTrackPlaying(trackId: String)

    fun onTrackStopped(trackId: String)

    fun isActive(): Boolean

    fun onIdle()
}
