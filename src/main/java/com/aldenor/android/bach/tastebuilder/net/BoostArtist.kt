/*
 * An artist read from JSON, with id, name, picture and nested artists from the related_artists
 * field. isSelected decides how the adapter draws the artist's row.
 */
package com.aldenor.android.bach.tastebuilder.net

import android.arch.persistence.room.TypeConverters
import com.aldenor.android.bach.common.db.converter.UrlInfoConverter
import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.common.BaseInfo
import com.google.gson.annotations.SerializedName

class BoostArtist : BaseInfo {
    var id: String = ""
    var name: String = ""
    @TypeConverters(value = [UrlInfoConverter::class])
    var urlPic: UrlInfo = UrlInfo()
    @SerializedName("related_artists")
    var relatedArtists: ArrayList<BoostArtist> = arrayListOf()

    var isSelected: Boolean = false
    var hasRelatedLoaded: Boolean = false
}
