/*
 * Turns each non-null ErrorCode into a toast: the success code shows the fixed update-success
 * string, any other code shows its own message, and null is ignored.
 */
package com.aldenor.android.bach.user.account

import android.arch.lifecycle.Observer
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.common.ErrorCode

object ErrorObserver : Observer<ErrorCode> {
    override fun onChanged(errorCode: ErrorCode?) {
        if (errorCode != null) {
            if (errorCode == ErrorCode.success()) {
                ToastUtil.showMessageRes(R.string.alert_update_success)
            } else {
                ToastUtil.showMessage(errorCode.message)
            }
        }
    }

}
