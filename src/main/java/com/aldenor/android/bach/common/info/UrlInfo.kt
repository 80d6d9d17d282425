/*
 * Builds image addresses from the first non-empty entry of `urls`, then `uri`, then a size and
 * format suffix, and writes itself to and reads itself from an Android `Parcel`. Every getter
 * except the local form of `getImgUrl` returns an empty string when no entry of `urls` is
 * non-empty. Suffixes come from a view's current size, an explicit width and height, or fixed
 * constants. A non-positive dimension always falls back to 600x600. The `Parcel` constructor must
 * read fields in the same order `writeToParcel` writes them: `uri`, then `urls`.
 */
package com.aldenor.android.bach.common.info

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.aldenor.android.common.BaseInfo
import com.bytedance.common.utility.Logger

class UrlInfo() : BaseInfo, Parcelable {
    var uri: String = ""
    var urls = arrayListOf<String>()

    constructor(parcel: Parcel) : this() {
        // A null string read back becomes empty, and a null list leaves `urls` empty.
        uri = parcel.readString() ?: ""
        parcel.createStringArrayList()?.also { urls.addAll(it) }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uri)
        parcel.writeStringList(urls)
    }

    override fun describeContents(): Int {
        return 0
    }

    private fun getValidUrl(): String {
        urls.forEach {
            if (it.isNotEmpty()) {
                return it
            }
        }
        return ""
    }

    /**
     * With `isLocal`, `uri` is returned as is. Otherwise `urls` ["", "a/"] and `uri` "b" give
     * "a/b~c5_600x600.webp".
     */
    fun getImgUrl(isLocal: Boolean = false): String {
        if (!isLocal) {
            val url = getValidUrl()
            return if (url.isNotEmpty()) url + uri + POST_FIX else ""
        } else {
            return uri
        }
    }

    /**
     * The view's size is read at call time, so a view not yet measured reports 0 and gets the
     * 600x600 suffix.
     */
    fun getImgUrl(view: View): String {
        val postFix = getImagePostFix(view)
        val url = getValidUrl()
        return if (url.isNotEmpty()) url + uri + postFix else ""
    }

    fun getImgUrl(w: Int, h: Int): String {
        val postFix = getImagePostFix(w, h)
        val url = getValidUrl()
        return if (url.isNotEmpty()) url + uri + postFix else ""
    }

    fun getImgUrlWithoutC5(view: View): String {
        val postFix = getImagePostFixWithoutC5(view)
        val url = getValidUrl()
        return if (url.isNotEmpty()) url + uri + postFix else ""
    }

    /**
     * Both arguments must be non-null; the defaults give a "~1080x1080.webp" suffix.
     */
    fun getImgUrlWithoutC5(w: Int? = 1080, h: Int? = 1080): String {
        val postFix = getImagePostFixWithoutC5(w!!, h!!)
        val url = getValidUrl()
        return if (url.isNotEmpty()) url + uri + postFix else ""
    }

    fun getOriginImgUrl(): String {
        val url = getValidUrl()
        return if (url.isNotEmpty()) url + uri + POST_NOOP_FIX else ""
    }

    fun getSmallImgUrl(): String {
        val url = getValidUrl()
        return if (url.isNotEmpty()) url + uri + POST_SMALL_FIX else ""
    }

    /**
     * A 720x1280 view gives "~c5_720x1280.webp"; if either side is 0, both become 600.
     */
    private fun getImagePostFix(view: View): String {
        val playerViewWidth = view.width
        val playerViewHeight = view.height

        val imageWidth: Int
        val imageHeight: Int

        if (playerViewWidth <= 0 || playerViewHeight <= 0) {
            Logger.d("UrlInfo", "Get playerView size failed, use default size instead")
            imageHeight = DEFAULT_SIZE
            imageWidth = DEFAULT_SIZE
        } else {
            imageWidth = playerViewWidth
            imageHeight = playerViewHeight
        }

        return "~c5_${imageWidth}x$imageHeight.webp"
    }

    private fun getImagePostFix(w: Int, h: Int): String {
        var imageWidth = w
        var imageHeight = h

        // Width 300 with height 0 still resets both sides to 600.
        if (w <= 0 || h <= 0) {
            Logger.d("UrlInfo", "Get playerView size failed, use default size instead")
            imageHeight = DEFAULT_SIZE
            imageWidth = DEFAULT_SIZE
        }

        return "~c5_${imageWidth}x$imageHeight.webp"
    }

    private fun getImagePostFixWithoutC5(view: View): String {
        val playerViewWidth = view.width
        val playerViewHeight = view.height

        val imageWidth: Int
        val imageHeight: Int

        if (playerViewWidth <= 0 || playerViewHeight <= 0) {
            Logger.d("UrlInfo", "Get playerView size failed, use default size instead")
            imageHeight = DEFAULT_SIZE
            imageWidth = DEFAULT_SIZE
        } else {
            imageWidth = playerViewWidth
            imageHeight = playerViewHeight
        }

        // Same sizing as the c5 form, but without the "c5_" marker.
        return "~${imageWidth}x$imageHeight.webp"
    }

    private fun getImagePostFixWithoutC5(w: Int, h: Int): String {
        val imageWidth: Int
        val imageHeight: Int

        // This variant falls back to 600 without logging.
        if (w <= 0 || h <= 0) {
            imageHeight = DEFAULT_SIZE
            imageWidth = DEFAULT_SIZE
        } else {
            imageWidth = w
            imageHeight = h
        }

        return "~${imageWidth}x$imageHeight.webp"
    }

    /**
     * Android finds this companion through the `CREATOR` name when rebuilding a `UrlInfo` from a
     * `Parcel`.
     */
    companion object CREATOR : Parcelable.Creator<UrlInfo> {
        private var POST_FIX = "~c5_600x600.webp"
        private var POST_NOOP_FIX = "~noop.webp"
        private const val POST_SMALL_FIX = "~72x72.webp"
        private const val DEFAULT_SIZE = 600

        override fun createFromParcel(parcel: Parcel): UrlInfo {
            return UrlInfo(parcel)
        }

        override fun newArray(size: Int): Array<UrlInfo?> {
            return arrayOfNulls(size)
        }
    }
}
