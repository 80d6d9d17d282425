/*
 * Forwards player state events from the message bus to a PlayingTrackListener, which uses isCached
 * to decide whether an event's track concerns it. register subscribes stickily so the latest event
 * arrives at once, and unregister or unregisterAll detaches it.
 */
package com.aldenor.android.bach.common.utils

import com.aldenor.android.bach.common.event.PlayerEvent
import com.aldenor.android.bach.playing.service.PlayerController.PlaybackState
import com.ss.android.messagebus.Subscriber

class PlayerEventObserver(private val target: PlayingTrackListener) {

    @Subscriber
    private fun onPlayerEvent(ev: PlayerEvent) {
        handlePlayerEvent(ev)
    }

    private fun handlePlayerEvent(ev: PlayerEvent) {
        // PLAYING or PAUSED on a cached track calls onTrackPlaying and returns; for any other
        // track an active target gets onIdle. STOPPED or ERROR reaches only cached tracks, and
        // other states are ignored.
        when {
            ev.playState == PlaybackState.PLAYBACK_STATE_PLAYING ||
            ev.playState == PlaybackState.PLAYBACK_STATE_PAUSED ->  {

                if (target.isCached(ev.trackInfo.getTrackId())) {
                    target.onTrackPlaying(ev.trackInfo.getTrackId())
                    return
                }

                if (target.isActive()) {
                    target.onIdle()
                }
            }
            ev.playState == PlaybackState.PLAYBACK_STATE_STOPPED ||
            ev.playState == PlaybackState.PLAYBACK_STATE_ERROR -> {

                if (target.isCached(ev.trackInfo.getTrackId())) {
                    target.onTrackStopped(ev.trackInfo.getTrackId())
                }
            }
        }
    }

    fun unregister() {
        EventBusHelper.unregister(this)
    }

    /**
     * Registers and takes the last sticky player event at once.
     */
    fun register() {
        EventBusHelper.registerSticky(this)
    }

    fun unregisterAll() {
        EventBusHelper.unregister(this)
    }

}
