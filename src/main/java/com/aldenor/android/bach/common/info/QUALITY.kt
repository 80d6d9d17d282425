/*
 * Names four quality levels, declared in order from medium up to original.
 */
package com.aldenor.android.bach.common.info

enum class QUALITY {
    medium,
    higher,
    highest,
    original
}
