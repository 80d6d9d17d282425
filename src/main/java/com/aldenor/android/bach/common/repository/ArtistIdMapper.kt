/*
 * Maps a collect response to the collected artist id emitted by the Rx chain.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.artist.net.CollectArtistResponse
import io.reactivex.functions.Function

internal object ArtistIdMapper : Function<CollectArtistResponse, Long> {
    override fun apply(response: CollectArtistResponse): Long = response.collectedArtist
}
