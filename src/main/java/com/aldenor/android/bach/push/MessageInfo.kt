/*
 * Holds one push message's display data and makes it Parcelable. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must change together or every
 * later field is misread. A null extra is written as "{}", so a parcelled copy always has a
 * non-null, possibly empty, extra.
 */
package com.aldenor.android.bach.push

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class MessageInfo(
        val id: Int,
        val title: String,
        val content: String,
        val uri: String,
        private val imageType: Int,
        var image: Bitmap?,
        val extra: JSONObject?,
        val style: Style = Style.Notification,
        val sound: Boolean = false,
        val led: Boolean = false,
        val vibrator: Boolean = false) : Parcelable{
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readParcelable<Bitmap>(MessageInfo::class.java.classLoader),
            JSONObject(parcel.readString()),
            Style.fromValue(parcel.readInt()),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(uri)
        parcel.writeInt(imageType)
        parcel.writeParcelable(image, Parcelable.PARCELABLE_WRITE_RETURN_VALUE)
        parcel.writeString(extra?.toString() ?: "{}")
        // Written as the enum ordinal; the round trip depends on Style.fromValue mapping that
        // ordinal back.
        parcel.writeInt(style.ordinal)
        // Booleans are stored as bytes 1 or 0, and any non-zero byte reads back as true.
        parcel.writeByte(if (sound) 1 else 0)
        parcel.writeByte(if (led) 1 else 0)
        parcel.writeByte(if (vibrator) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MessageInfo> {
        override fun createFromParcel(parcel: Parcel): MessageInfo {
            return MessageInfo(parcel)
        }

        override fun newArray(size: Int): Array<MessageInfo?> {
            return arrayOfNulls(size)
        }
    }

}
