package com.aldenor.android.bach.playing.event

/**
 * Tells that another track started playing. Has no fields; the queued track is read from
 * PlayerController.
 */
class PlayingEvent
