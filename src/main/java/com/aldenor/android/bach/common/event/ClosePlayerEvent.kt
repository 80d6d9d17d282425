package com.aldenor.android.bach.common.event

/**
 * Asks the open player to close. Has no fields; the type is the signal.
 */
class ClosePlayerEvent
