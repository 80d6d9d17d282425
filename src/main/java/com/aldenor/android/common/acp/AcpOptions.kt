/*
 * Carries a permission request's settings inside an Intent. Builder collects them with empty
 * defaults, and the Parcelable methods write and read them. writeToParcel and createFromParcel
 * must keep the same order: the array first, then the five texts. A null read becomes an empty
 * array or string.
 */
package com.aldenor.android.common.acp

import android.os.Parcel
import android.os.Parcelable

/**
 * The permissions to ask for and the texts of the rationale and denied dialogs.
 */
class AcpOptions private constructor(
    val permissions: Array<String>,
    val rationalMessage: String,
    val rationalBtnText: String,
    val deniedMessage: String,
    val deniedCloseBtnText: String,
    val deniedSettingBtnText: String
) : Parcelable {

    /**
     * Each setter returns the builder. build works on an incomplete builder, leaving empty texts
     * and no permissions.
     */
    class Builder {
        private var permissions = arrayOf<String>()
        private var rationalMessage = ""
        private var rationalBtnText = ""
        private var deniedMessage = ""
        private var deniedCloseBtnText = ""
        private var deniedSettingBtnText = ""

        fun setPermissions(permissions: Array<String>) = apply { this.permissions = permissions }
        fun setRationalMessage(text: String) = apply { rationalMessage = text }
        fun setRationalBtnText(text: String) = apply { rationalBtnText = text }
        fun setDeniedMessage(text: String) = apply { deniedMessage = text }
        fun setDeniedCloseBtnText(text: String) = apply { deniedCloseBtnText = text }
        fun setDeniedSettingBtnText(text: String) = apply { deniedSettingBtnText = text }

        fun build() = AcpOptions(
            permissions, rationalMessage, rationalBtnText, deniedMessage, deniedCloseBtnText, deniedSettingBtnText
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringArray(permissions)
        parcel.writeString(rationalMessage)
        parcel.writeString(rationalBtnText)
        parcel.writeString(deniedMessage)
        parcel.writeString(deniedCloseBtnText)
        parcel.writeString(deniedSettingBtnText)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AcpOptions> {
        /**
         * Reads in writeToParcel's order; changing only one side would shift each text into the
         * wrong field.
         */
        override fun createFromParcel(parcel: Parcel) = AcpOptions(
            parcel.createStringArray() ?: arrayOf(), parcel.readString() ?: "", parcel.readString() ?: "",
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: ""
        )

        override fun newArray(size: Int) = arrayOfNulls<AcpOptions>(size)
    }
}
