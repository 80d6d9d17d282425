package com.aldenor.android.bach.common.region

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * The pickers' lists, from the locales the device knows: rows grouped under a header per first
 * letter of their English name, and the letters for the quick-select column.
 */
object Regions {

    /** The languages that are spoken in at least one country with a calling code. */
    val sortedRegions: Pair<List<Region>, List<Region>>
        get() = group(countryLocales().map { Locale(it.language) }.distinct().map { Region(it) }) {
            it.value.getDisplayLanguage(Locale.US)
        }

    /** The countries where the language of the locale is spoken; all countries for null. */
    fun getRegions(locale: Locale?): Pair<List<Region>, List<Region>> {
        val locales = countryLocales().filter { locale == null || it.language == locale.language }
        val regions = locales.distinctBy { it.country }.map {
            Region(it, it, PhoneNumberUtil.getInstance().getCountryCodeForRegion(it.country))
        }
        return group(regions) { it.value.getDisplayCountry(Locale.US) }
    }

    private fun countryLocales() = Locale.getAvailableLocales().filter {
        it.language.isNotEmpty() && it.country.matches(Regex("[A-Z]{2}")) &&
                PhoneNumberUtil.getInstance().getCountryCodeForRegion(it.country) > 0
    }

    private fun group(rows: List<Region>, name: (Region) -> String): Pair<List<Region>, List<Region>> {
        val list = ArrayList<Region>()
        val letters = ArrayList<Region>()
        rows.sortedBy(name).groupBy { name(it).take(1).toUpperCase(Locale.US) }.forEach { (letter, group) ->
            letters.add(Region(Locale("", letter), count = list.size, type = 1))
            list.add(Region(Locale("", letter), type = 1))
            list.addAll(group)
        }
        return Pair(list, letters)
    }
}
