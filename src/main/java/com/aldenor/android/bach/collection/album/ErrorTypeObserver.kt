/*
 * Toasts the collect-failed string when the observed album error type is COLLECT_FAILED; a null
 * value or any other type shows nothing.
 */
package com.aldenor.android.bach.collection.album

import android.arch.lifecycle.Observer
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.utils.ToastUtil

object ErrorTypeObserver: Observer<AlbumViewModel.ErrorType> {
    override fun onChanged(type: AlbumViewModel.ErrorType?) {
        when(type) {
            AlbumViewModel.ErrorType.COLLECT_FAILED -> {
                ToastUtil.showMessageRes(R.string.collect_failed)
            }
            else -> {}
        }
    }
}
