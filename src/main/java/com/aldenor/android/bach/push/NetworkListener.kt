package com.aldenor.android.bach.push

/**
 * Registered with TTNet for network changes; push keeps its connection through the push SDK and
 * needs no action on them.
 */
object NetworkListener
