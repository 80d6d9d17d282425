/*
 * Pulls the nullable deleted artist id list out of an uncollect response for the Rx chain.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.artist.net.UncollectArtistResponse
import io.reactivex.functions.Function

internal object ArtistDeletedIdsMapper : Function<UncollectArtistResponse, List<Long>?> {
    override fun apply(response: UncollectArtistResponse): List<Long>? = response.deletedArtists
}
