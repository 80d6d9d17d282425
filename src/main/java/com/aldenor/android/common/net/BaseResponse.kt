/*
 * Default ResponseStatus body: success means statusCode is 0, and the message and id come from
 * statusInfo.
 */
package com.aldenor.android.common.net

open class BaseResponse : ResponseStatus {
    companion object {
        const val NETWORK_REQUEST_SUCCESS = 0
        const val NETWORK_REQUEST_FAILED = 1
        const val USER_UNLOGIN = 100001
    }

    /**
     * Unset means success. Any other code, such as 100001, makes the Rx observables fail with a
     * LavaException.
     */
    var statusCode = NETWORK_REQUEST_SUCCESS

    var statusInfo: StatusInfo = StatusInfo()

    override fun getStatus(): Int {
        return statusCode
    }

    override fun isSuccess(): Boolean {
        return statusCode == NETWORK_REQUEST_SUCCESS
    }

    override fun getStatusMessage(): String {
        return statusInfo.statusMsg
    }

    override fun getId(): String {
        return statusInfo.logId
    }
}
