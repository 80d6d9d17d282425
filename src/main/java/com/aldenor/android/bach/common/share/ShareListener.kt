/*
 * Receives per-platform share outcomes from handlers; handling events is optional through the
 * empty default.
 */
package com.aldenor.android.bach.common.share

import com.aldenor.android.bach.common.datalog.datalogevents.GroupShareEvent

interface ShareListener {

    fun onEvent(event: GroupShareEvent) {}
    fun onShareComplete(platform: Platform)
    fun onShareError(platform: Platform, error: Exception?)
    fun onShareCancel(platform: Platform)
}
