package com.aldenor.android.bach.common.region

import java.util.Locale

/**
 * One row of the language and country pickers. A header row (type 1) carries its letter as
 * value.country; a quick-select letter carries the list position of its header in count. A
 * country row carries its calling code in count; locate is the locale handed on when it is picked.
 */
data class Region(val value: Locale, val locate: Locale = value, val count: Int = 0, val type: Int = 0)
