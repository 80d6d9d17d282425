package com.aldenor.android.bach.setting.event

import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken

/**
 * The error is tied to the request that failed and defaults to ErrorCode.success().
 */
class ErrorEvent(val id: RequestToken, val error: ErrorCode = ErrorCode.success())
