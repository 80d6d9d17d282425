package com.aldenor.android.bach.common.region

import android.content.Context
import com.google.i18n.phonenumbers.PhoneNumberUtil

object RegionHelper {
    /**
     * The calling code of a country, e.g. 86 for "CN" and 1 for "US"; 0 for a code that has none.
     */
    fun getCountryCode(context: Context, country: String): Int {
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(country)
    }
}
