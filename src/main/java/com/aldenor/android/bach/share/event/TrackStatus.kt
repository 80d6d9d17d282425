/*
 * Pairs a track id, which stays private, with an integer status.
 */
package com.aldenor.android.bach.share.event

class TrackStatus(private val trackId: String, val status: Int) {
    companion object
}
