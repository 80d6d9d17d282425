/*
 * Holds one artist's profile, counts, stats and state, and reports id as its BaseInfo id.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class ArtistInfo : BaseInfo {

    override fun getInfoId(): String {
        return id
    }

    var id: String = ""
    var name: String = ""
    var alias: ArrayList<String> = arrayListOf()
    var briefIntro: String = ""
    var urlPic: UrlInfo = UrlInfo()
    /**
     * getArtistPageCover uses this only when its uri is non-empty, and otherwise returns urlPic.
     */
    var coverUrlPic: UrlInfo = UrlInfo()
    var countAlbums: Int = 0
    var countTracks: Int = 0
    var countSingles: Int = 0
    var isCollected: Boolean = false
    var stats: ArtistStats = ArtistStats()
    var state: StateInfo = StateInfo()

    fun getArtistPageCover(): UrlInfo {
        // falls back to the regular picture when no cover is set
        return if (coverUrlPic.uri.isEmpty()) urlPic else coverUrlPic
    }
}
