/*
 * Models one suggestion with a type string and an id that serves as its info id.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

class SugInfo : BaseInfo {
    var suggestion: String = ""
    var type: String = "default"
    var sugId : String = ""

    /**
     * Values for type; the field's default matches Default.
     */
    companion object {
        const val Album = "album"
        const val Artist = "artist"
        const val History = "history"
        const val Default = "default"
        const val Song = "song"
        const val Playlist = "playlist"
    }

    override fun getInfoId(): String{
        return sugId
    }
}
