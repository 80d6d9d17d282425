/*
 * Holds one album's details, with its artists, cover, counts, stats and state, and reports id as
 * its BaseInfo id.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo
import com.google.gson.annotations.SerializedName

class AlbumInfo : BaseInfo {
    var isCollected = false
    /**
     * The JSON key is_featured is mapped to isFeatured through Gson's SerializedName.
     */
    @SerializedName("is_featured")
    var isFeatured = false
    var timePublished: Long = 0
    var id = ""
    var name: String = ""
    var type: String = ""
    var subType: String = ""
    var intro: String = ""
    var company: String = ""
    var artists: ArrayList<ArtistLinkInfo> = arrayListOf()
    var urlPic = UrlInfo()
    var countTracks: Int = 0
    var tags: ArrayList<String> = arrayListOf()
    var stats = AlbumStats()
    var state = StateInfo()
    var feedReason: String = ""
    var shareUrl: String = ""
    var requestId: String = ""

    override fun getInfoId(): String {
        return id
    }

    /**
     * Joins artist names with separate, adding it only once the builder has text, so names "A" and
     * "B" give "A, B" and an empty list gives "".
     */
    fun getAllArtistName(separate: String = ", "): String {
        return if (artists.isEmpty()) {
            ""
        } else {
            val builder = StringBuffer()
            artists.forEach {
                if (builder.isNotEmpty()) builder.append(separate)
                builder.append(it.name)
            }
            builder.toString()
        }
    }

}
