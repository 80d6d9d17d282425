package com.aldenor.android.common

/**
 * A model that the lists and logs tell apart by its id; models without one keep the empty default.
 */
interface BaseInfo {
    fun getInfoId(): String = ""
}
