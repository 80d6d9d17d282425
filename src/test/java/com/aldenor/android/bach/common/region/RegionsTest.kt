/*
 * In Regions' row lists, rows of type 0 hold a Locale value and, for countries, the calling code
 * in count, while rows of type 1 are letter headers. getRegions with a language's locale is
 * expected to list only that language's countries.
 */
package com.aldenor.android.bach.common.region

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

/** The country code picker's lists: a language first, then the countries that speak it with their calling codes. */
@RunWith(RobolectricTestRunner::class)
class RegionsTest {

    @Test
    fun aLanguageLeadsToItsCountriesAndTheirCallingCodes() {
        val languages = Regions.sortedRegions.first
        val portuguese = languages.single { it.type == 0 && it.value.language == "pt" }
        val countries = Regions.getRegions(portuguese.locate).first.filter { it.type == 0 }
        assertTrue(countries.all { it.value.language == "pt" })
        assertEquals(55, countries.single { it.value.country == "BR" }.count)
        assertEquals(351, countries.single { it.value.country == "PT" }.count)
        // RegionHelper maps a country code, here Locale.CHINA's, to its calling code 86.
        assertEquals(86, RegionHelper.getCountryCode(RuntimeEnvironment.getApplication(), Locale.CHINA.country))
    }

    @Test
    fun eachLetterJumpsToItsHeader() {
        val (rows, letters) = Regions.getRegions(null)
        assertTrue(letters.isNotEmpty())
        letters.forEach {
            // Each letter entry's count is the index of its header row, and that header's country
            // field holds the same letter.
            val header = rows[it.count]
            assertEquals(1, header.type)
            assertEquals(it.value.country, header.value.country)
        }
        // Rows under a header start with its letter.
        var letter = ""
        rows.forEach {
            if (it.type == 1) letter = it.value.country
            else assertTrue(it.value.getDisplayCountry(Locale.US).startsWith(letter))
        }
    }
}
