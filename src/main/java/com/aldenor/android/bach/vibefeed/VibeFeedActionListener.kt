/*
 * Callbacks through which a vibe feed row reports play starts, play ends, clicks, dislikes and
 * user-state changes to its host, and through shouldPlay asks whether a given position may start
 * playing.
 */
package com.aldenor.android.bach.vibefeed

import com.aldenor.android.bach.common.datalog.datalogevents.vibe.VideoOverStatus
import com.aldenor.android.bach.common.datalog.datalogevents.vibe.VideoPlayAction
import com.aldenor.android.bach.common.db.OwnerVibe

interface VibeFeedActionListener {
    fun onVideoOver(vibe: OwnerVibe, status: VideoOverStatus)

    fun onVibeStateChanged(isForbidUser: Boolean, vibeId: String)

    fun onVideoPlay(vibe: OwnerVibe, action: VideoPlayAction)

    fun shouldPlay(action: VideoPlayAction, vibePosition: Int): Boolean

    fun onItemClick(vibe: OwnerVibe)

    fun onItemDislike(vibe: OwnerVibe)
}
