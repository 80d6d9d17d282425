package com.aldenor.android.common.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * Root of every fragment page: the content view, with the overlay view (a page's background, such
 * as the lyrics video's preview) drawn beneath it. With auto padding the content starts below the
 * translucent status bar.
 */
class TranslucentLayout(context: Context) : FrameLayout(context) {
    private var autoPadding = false

    fun setAutoPadding(autoPadding: Boolean) {
        this.autoPadding = autoPadding
    }

    fun addOverlayView(view: View) {
        addView(view, 0)
    }

    fun addContentView(view: View) {
        if (autoPadding) {
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            val top = if (id > 0) resources.getDimensionPixelSize(id) else 0
            view.setPadding(view.paddingLeft, view.paddingTop + top, view.paddingRight, view.paddingBottom)
        }
        // above the overlay, which may have been added first
        addView(view)
    }
}
