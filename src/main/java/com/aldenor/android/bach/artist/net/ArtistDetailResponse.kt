/*
 * Response model for an artist page: the artist, latest album, recent albums and hot tracks. Each
 * defaults to an empty object or list rather than null.
 */
package com.aldenor.android.bach.artist.net

import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.ArtistInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.common.net.BaseResponse

class ArtistDetailResponse : BaseResponse() {
    var artistInfo: ArtistInfo = ArtistInfo()

    var latestAlbum: AlbumInfo = AlbumInfo()

    var recentAlbums: ArrayList<AlbumInfo> = ArrayList()

    var hotTracks: ArrayList<TrackInfo> = ArrayList()
}
