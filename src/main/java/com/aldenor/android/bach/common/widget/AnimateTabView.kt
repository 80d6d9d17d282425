package com.aldenor.android.bach.common.widget

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView

/**
 * A tab's title: bright, bold and a little larger while its tab is selected, dimmed otherwise.
 */
class AnimateTabView(context: Context) : TextView(context) {
    init {
        gravity = Gravity.CENTER
        setTextColor(0xFFFFFFFF.toInt())
        isSelected = false
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        alpha = if (selected) 1f else 0.6f
        typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        animate().scaleX(if (selected) 1.1f else 1f).scaleY(if (selected) 1.1f else 1f).setDuration(150).start()
    }
}
