/*
 * Toasts the message of each observed error code other than null or the success code, so
 * successful results stay silent.
 */
package com.aldenor.android.bach.collection.playlist

import android.arch.lifecycle.Observer
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.common.ErrorCode

object ErrorMessageObserver : Observer<ErrorCode> {
    override fun onChanged(code: ErrorCode?) {
        if (code != null && code != ErrorCode.success()) {
            ToastUtil.showMessage(code.message)
        }
    }
}
