/*
 * Toasts the message of each observed error code that is non-null and not equal to
 * ErrorCode.success().
 */
package com.aldenor.android.bach.collection.album

import android.arch.lifecycle.Observer
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.common.ErrorCode

object ErrorCodeObserver: Observer<ErrorCode> {

    override fun onChanged(code: ErrorCode?) {
        if (code != null && code !=  ErrorCode.success()) {
            ToastUtil.showMessage(code.message)
        }
    }
}
