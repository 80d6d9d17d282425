package com.aldenor.android.bach.playing.lyrics

import android.os.Parcel
import android.os.Parcelable

/**
 * One lyric line: its text and the span it is sung in, in ms from the start of the track.
 */
class Sentence(val text: String, val time: Long, val endTime: Long) : Parcelable {

    val duration: Long
        get() = endTime - time

    fun getContent() = text

    /** True from the line's start up to, not including, its end. */
    fun isActiveAt(position: Int) = position >= time && position < endTime

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeLong(time)
        dest.writeLong(endTime)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Sentence> {
        override fun createFromParcel(parcel: Parcel) =
            Sentence(parcel.readString() ?: "", parcel.readLong(), parcel.readLong())

        override fun newArray(size: Int): Array<Sentence?> = arrayOfNulls(size)
    }
}
