package com.aldenor.android.bach.rn

import android.view.View

/** A web page in the container: its view, resume, web history back; no progress bar once the title bar is hidden. */
class WebViewController(private val page: RnWebPageView) {
    fun getView(): View = page.view

    fun onTitleBarHidden() = page.hideProgressBar()

    fun onResume() = page.onResume()

    fun goBack(): Boolean = page.goBack()
}
