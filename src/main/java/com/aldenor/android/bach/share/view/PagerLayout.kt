/*
 * Sets the bottom padding of a RelativeLayout when it is constructed, so that the content area
 * spans two thirds of the screen height below the top padding. The left, right and top padding
 * stay unchanged. contentWidth is set to two thirds of the screen width.
 */
package com.aldenor.android.bach.share.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class PagerLayout : RelativeLayout {

    private var contentWidth = 0

    constructor(context: Context) : super(context) {
        adjustPadding(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        adjustPadding(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        adjustPadding(context)
    }

    private fun adjustPadding(context: Context) {
        val screenHeight = context.resources.displayMetrics.heightPixels
        val screenWidth = context.resources.displayMetrics.widthPixels


        val contentHeight = screenHeight * 2 / 3
        contentWidth = screenWidth * 2 / 3

        // Bottom padding leaves the content two thirds of the screen height
        val bottomPadding = screenHeight - contentHeight - paddingTop

        // For example, a screen height of 1920 gives a contentHeight of 1280, and with a top
        // padding of 40 the bottomPadding is 600; setPadding runs only when this differs from the
        // current bottom padding.
        if (bottomPadding != paddingBottom) {
            setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding)
        }
    }


    companion object {

    }
}
