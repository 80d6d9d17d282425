/*
 * A message center web page view that restyles the inherited progress bar and web view background,
 * and hides its progress bar completely.
 */
package com.aldenor.android.bach.rn

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import com.aldenor.android.bach.R
import com.aldenor.android.common.AppUtil
import com.bytedance.react.wrapper.ReactWebViewModule

class RnWebPageView(activity: Activity, url: String) : ReactWebViewModule(activity, url) {
    override fun initView() {
        super.initView()
        val context: android.content.Context? = AppUtil.context
        // Styling is skipped entirely when AppUtil.context is null.
        context?.let { ctx ->
            progressBar?.progressDrawable = ctx.resources.getDrawable(R.drawable.rn_mywebview_progress_bar)
            webView?.setBackgroundColor(ctx.resources.getColor(R.color.color_set_c6))
        }
    }

    public override fun hideProgressBar() {
        if (progressBar != null) {
            // GONE also frees the bar's layout space, unlike INVISIBLE.
            progressBar.visibility = View.GONE
        }
    }
}
