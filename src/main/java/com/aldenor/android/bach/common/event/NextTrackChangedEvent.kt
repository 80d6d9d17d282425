package com.aldenor.android.bach.common.event

/**
 * Tells that the track queued after the current one changed. Has no fields; the type is the signal.
 */
class NextTrackChangedEvent
