/*
 * A short artist reference, the kind AlbumInfo lists as its artists, passed as a Parcelable
 * carrying id, name and urlPic.
 */
package com.aldenor.android.bach.common.info

import android.os.Parcel
import android.os.Parcelable
import com.aldenor.android.common.BaseInfo

class ArtistLinkInfo() : Parcelable, BaseInfo {
    var id: String = ""
    var name: String = ""
    var urlPic = UrlInfo()

    /**
     * Must read in the same order writeToParcel writes: id, name, then urlPic through UrlInfo's
     * class loader.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        urlPic = parcel.readParcelable(UrlInfo::class.java.classLoader)
    }

    override fun getInfoId(): String {
        return id
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeParcelable(urlPic, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lets Android rebuild instances from a parcel and size arrays for them.
     */
    companion object CREATOR : Parcelable.Creator<ArtistLinkInfo> {
        override fun createFromParcel(parcel: Parcel): ArtistLinkInfo {
            return ArtistLinkInfo(parcel)
        }

        override fun newArray(size: Int): Array<ArtistLinkInfo?> {
            return arrayOfNulls(size)
        }
    }
}
