/*
 * A short album reference that moves between Android components as a Parcelable, written and read
 * as id, name, then urlPic.
 */
package com.aldenor.android.bach.common.info

import android.os.Parcel
import android.os.Parcelable
import com.aldenor.android.common.BaseInfo

class AlbumLinkInfo() : Parcelable, BaseInfo {
    var uri_id: Long = 0
    var id: String = ""
    var name: String = ""
    var urlPic = UrlInfo()

    /**
     * Reads fields in the order writeToParcel wrote them; uri_id is not in the parcel, so a
     * rebuilt copy holds 0.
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
    companion object CREATOR : Parcelable.Creator<AlbumLinkInfo> {
        override fun createFromParcel(parcel: Parcel): AlbumLinkInfo {
            return AlbumLinkInfo(parcel)
        }

        override fun newArray(size: Int): Array<AlbumLinkInfo?> {
            return arrayOfNulls(size)
        }
    }

}
