package com.aldenor.android.bach.common.event

/**
 * Tells that a page left the screen. Has no fields; the type is the signal.
 */
class PageDetachedEvent
