package com.aldenor.android.bach.common.event

/**
 * Tells that the player's loop mode changed. Has no fields; the type is the signal.
 */
class LoopModeChangedEvent
