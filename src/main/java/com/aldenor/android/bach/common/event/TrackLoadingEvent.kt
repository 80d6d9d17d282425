/*
 * Event pairing a track with its loading state; instances compare by identity, not data.
 */
package com.aldenor.android.bach.common.event

import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.playing.service.PlayerController

class TrackLoadingEvent(val track: Track, val loadingState: PlayerController.LoadingState)
