package com.aldenor.android.bach.user.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

/**
 * A confirm button that shows a spinner over its label while a request runs. Clicks are not
 * taken while loading; stopLoading makes it clickable again.
 */
class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    private val progress = ProgressBar(context).apply { visibility = View.GONE }

    var isLoading = false
        private set

    init {
        isClickable = true
        gravity = Gravity.CENTER
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })
    }

    fun startLoading() {
        isLoading = true
        isClickable = false
        progress.visibility = View.VISIBLE
    }

    fun stopLoading() {
        isLoading = false
        isClickable = true
        progress.visibility = View.GONE
    }
}
