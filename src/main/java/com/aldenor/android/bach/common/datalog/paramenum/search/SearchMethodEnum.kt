package com.aldenor.android.bach.common.datalog.paramenum.search

/**
 * How a search was started: typed and submitted, or a suggestion tapped; the constant name is the logged value.
 */
enum class SearchMethodEnum {
    inputs, correlate
}
