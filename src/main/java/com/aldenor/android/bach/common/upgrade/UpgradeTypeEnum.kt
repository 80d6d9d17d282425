/*
 * Maps the two update kinds to their server string codes.
 */
package com.aldenor.android.bach.common.upgrade

enum class UpgradeTypeEnum(val value: String) {
    FORCED_UPDATE("1"),
    NORMAL_UPDATE("0")
}
