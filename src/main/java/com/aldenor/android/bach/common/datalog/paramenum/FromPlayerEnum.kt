/*
 * Pairs a yes or no flag with integer values 1 and 0.
 */
package com.aldenor.android.bach.common.datalog.paramenum

enum class FromPlayerEnum(val value: Int) {
    YES(1),
    NO(0)
}
