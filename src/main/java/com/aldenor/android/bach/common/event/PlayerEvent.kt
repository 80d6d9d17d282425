/*
 * Data event pairing a track with its playback state; equality compares both fields.
 */
package com.aldenor.android.bach.common.event

import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.playing.service.PlayerController

data class PlayerEvent(
    val trackInfo: Track,
    val playState: PlayerController.PlaybackState
)
