/*
 * Describes one playback bit rate, its size and a quality name, and passes them as a Parcelable;
 * qualityInEnum turns the stored name into a QUALITY value.
 */
package com.aldenor.android.bach.common.info

import android.os.Parcel
import android.os.Parcelable
import com.aldenor.android.common.BaseInfo

class BitRateInfo() : Parcelable, BaseInfo {
    var br: Int = 1
    /**
     * Holds a QUALITY constant's name; a new instance starts at higher.
     */
    var quality: String = QUALITY.higher.name
    var size: Int = 0

    /**
     * br, size and quality cross the parcel, in the same order as writeToParcel; a missing
     * quality keeps its default higher.
     */
    constructor(parcel: Parcel) : this() {
        br = parcel.readInt()
        size = parcel.readInt()
        quality = parcel.readString() ?: QUALITY.higher.name
    }

    override fun getInfoId(): String {
        return super.getInfoId()
    }

    /**
     * Matches quality against each constant's name; any other text, such as "lossless", falls back
     * to medium, not to the higher default of quality.
     */
    val qualityInEnum: QUALITY
        get() {
            when (quality) {
                QUALITY.medium.name -> {
                    return QUALITY.medium
                }
                QUALITY.higher.name -> {
                    return QUALITY.higher
                }
                QUALITY.highest.name -> {
                    return QUALITY.highest
                }
                QUALITY.original.name -> {
                    return QUALITY.original
                }
                else -> {
                    return QUALITY.medium
                }
            }
        }

    /**
     * The order br, size, quality must match the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(br)
        parcel.writeInt(size)
        parcel.writeString(quality)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lets Android rebuild instances from a parcel and size arrays for them.
     */
    companion object CREATOR : Parcelable.Creator<BitRateInfo> {
        override fun createFromParcel(parcel: Parcel): BitRateInfo {
            return BitRateInfo(parcel)
        }

        override fun newArray(size: Int): Array<BitRateInfo?> {
            return arrayOfNulls(size)
        }
    }
}
