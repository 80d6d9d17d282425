/*
 * Callbacks keyed by RequestToken; both do nothing by default, so implementers override only what
 * they need.
 */
package com.aldenor.android.common.net

import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken

interface ResultCallback<T> {

    fun onSuccess(id: RequestToken, payload: T) {
    }

    fun onFailure(id: RequestToken, error: ErrorCode) {
    }
}
