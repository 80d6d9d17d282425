/*
 * Pulls the deleted album id list out of an uncollect response for the repository's Rx chain.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.collection.album.net.UnCollectAlbumsResponse
import io.reactivex.functions.Function

internal object AlbumDeletedIdsMapper : Function<UnCollectAlbumsResponse, ArrayList<Long>> {
    override fun apply(t: UnCollectAlbumsResponse) = t.deletedAlbums
}
