/*
 * Status that both Rx observables check on a response body before emitting it.
 */
package com.aldenor.android.common.net

interface ResponseStatus {
    fun isSuccess(): Boolean

    fun getStatus(): Int = 0

    fun getStatusMessage(): String = ""

    fun getId(): String = ""
}
