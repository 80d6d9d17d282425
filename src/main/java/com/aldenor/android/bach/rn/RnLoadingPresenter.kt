/*
 * Shows or hides the loadingDialog inherited from BasePresenter as a page reports whether it is
 * loading.
 */
package com.aldenor.android.bach.rn

import android.content.Context
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.common.arch.MvpView

class RnLoadingPresenter(context: Context) : BasePresenter<MvpView>(context) {

    fun setLoading(loading: Boolean) {

        if (loading) {
            loadingDialog.show()
        } else {
            loadingDialog.dismiss()
        }
    }
}
