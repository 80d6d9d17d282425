package com.aldenor.android.bach.common.datalog.paramenum.search

/**
 * The outcome of one search request; the constant name is the logged value.
 */
enum class SearchResultStatusEnum {
    no_network, no_search_result, success, server_exception
}
