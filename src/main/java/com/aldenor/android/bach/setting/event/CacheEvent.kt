/*
 * Carries a cache action code and value, plus an optional error code and message.
 */
package com.aldenor.android.bach.setting.event

data class CacheEvent(val action: Int, val value: String, val errorCode: Int = 0, private val errorMsg: String? = null) {
    companion object
}
