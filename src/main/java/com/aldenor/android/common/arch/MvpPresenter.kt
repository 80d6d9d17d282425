/*
 * Contract a presenter fulfils for MvpActivity: view attach and detach, lifecycle events and
 * forwarded activity results.
 */
package com.aldenor.android.common.arch

import android.content.Intent
import android.os.Bundle

interface MvpPresenter<V : MvpView> {
    fun attachView(view: V)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onCreate(extras: Bundle?, saveInstanceState: Bundle?)

    fun onDestroy()

    fun onPause()

    fun onResume()

    fun onStart()

    fun onStop()

    fun detachView()
}
