/*
 * Exception that carries an ErrorCode and an id; its message is the ErrorCode's message.
 */
package com.aldenor.android.common.net

import com.aldenor.android.common.ErrorCode

class LavaException(val error: ErrorCode, val id: String, cause: Throwable?) : Exception(error.message, cause) {
    constructor(
        code: Int,
        message: String,
        id: String,
        cause: Throwable? = null,
    ) : this(ErrorCode.fromCodeWithMessage(code, message), id, cause)

    /**
     * Uses an empty id and no cause.
     */
    constructor(code: Int, message: String) : this(code, message, "")
}
