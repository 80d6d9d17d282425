/*
 * Maps a collect response to the single collected album id that the Rx chain emits.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.collection.album.net.CollectAlbumResponse
import io.reactivex.functions.Function

internal object AlbumIdMapper : Function<CollectAlbumResponse, Long> {
    override fun apply(t: CollectAlbumResponse): Long {
        return t.collectedAlbum
    }
}
