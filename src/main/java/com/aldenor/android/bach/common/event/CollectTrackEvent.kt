package com.aldenor.android.bach.common.event

/**
 * Tells that a track was collected. Has no fields; the type is the signal.
 */
class CollectTrackEvent
