/*
 * Measures a RelativeLayout with a single spec for both axes. By default it passes the width spec
 * twice, which makes the layout square at its width. When the styleable attribute at index 0 is
 * false, it passes the height spec twice instead.
 */
package com.aldenor.android.bach.share.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.aldenor.android.bach.R

class SquareRelativeLayout : RelativeLayout {

    private var isSquare = true

    constructor(context: Context) : super(context) {
        readAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SquareRelativeLayout)
            // An absent attribute keeps the default of true, and the code-only constructor passes
            // null, so such a layout always stays square at its width.
            isSquare = a.getBoolean(0, true)
            a.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isSquare) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec)
        }
    }
}
