/*
 * Shows the collect-failed toast message when the observed error type is COLLECT_FAILED; null and
 * every other error type are ignored.
 */
package com.aldenor.android.bach.collection.playlist

import android.arch.lifecycle.Observer
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.utils.ToastUtil

object CollectFailedObserver : Observer<PlaylistViewModel.ErrorType> {
    override fun onChanged(errorType: PlaylistViewModel.ErrorType?) {
        if (errorType == PlaylistViewModel.ErrorType.COLLECT_FAILED)
            ToastUtil.showMessageRes(R.string.collect_failed)
    }
}
