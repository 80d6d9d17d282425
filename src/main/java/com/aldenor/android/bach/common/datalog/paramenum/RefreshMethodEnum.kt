package com.aldenor.android.bach.common.datalog.paramenum

/**
 * Pull to refresh, or load more at the end of a list; the constant name is the logged value.
 */
enum class RefreshMethodEnum {
    pull, loadmore
}
