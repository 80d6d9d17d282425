/*
 * Null-safe check that treats a null list like an empty one.
 */
package com.aldenor.android.bach.common.utils

object ListUtil {
    inline fun <T> isNullOrEmpty(list: List<T>?): Boolean = list == null || list.isEmpty()
}
