package com.aldenor.android.bach.common.datalog.paramenum.search

/**
 * How a result list was reached: the page opened with a query, a tab slid to or clicked, pulled to refresh
 * or scrolled to load more; the constant name is the logged value.
 */
enum class SearchToListEnterMethodEnum {
    open, slide, click, refresh, load
}
