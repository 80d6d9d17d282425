/*
 * Models the combined search response. Each entity kind sits in its own nested holder that pairs a
 * list with a hasMore flag, and topResults lists mixed entries. Every field starts as an empty
 * holder, an empty list or false.
 */
package com.aldenor.android.bach.search.net

import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.ArtistInfo
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.info.UserInfo
import com.aldenor.android.common.BaseInfo
import com.aldenor.android.common.net.BaseResponse

open class SearchAllResponse : BaseResponse() {
    var albums = AlbumsInfo()
    var tracks = TracksInfo()
    var artists = ArtistsInfo()
    var playlists = PlaylistsInfo()
    var users = UsersInfo()
    /**
     * Top results are not typed by entity; each entry is read through ResultInfo below.
     */
    var topResults: ArrayList<ResultInfo> = ArrayList()

    class AlbumsInfo : BaseInfo {
        var hasMore = false
        var albums: ArrayList<AlbumInfo> = ArrayList()
    }

    class TracksInfo : BaseInfo {
        var hasMore = false
        var tracks: ArrayList<TrackInfo> = ArrayList()
    }

    class ArtistsInfo : BaseInfo {
        var hasMore = false
        var artists: ArrayList<ArtistInfo> = ArrayList()
    }

    class PlaylistsInfo : BaseInfo {
        var hasMore = false
        var playlists: ArrayList<PlaylistInfo> = ArrayList()
    }

    class UsersInfo : BaseInfo {
        var hasMore = false
        var users: ArrayList<UserInfo> = ArrayList()
    }

    /**
     * Holds only a type string and a raw payload string. Whoever reads the response has to turn
     * the payload into an entity according to type.
     */
    class ResultInfo : BaseInfo {
        var type = ""
        var payload = ""
    }
}
