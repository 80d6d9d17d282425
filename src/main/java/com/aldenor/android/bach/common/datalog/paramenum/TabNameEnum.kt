package com.aldenor.android.bach.common.datalog.paramenum

/**
 * Tab of the main screen; the constant name is the logged value.
 */
enum class TabNameEnum {
    mine
}
