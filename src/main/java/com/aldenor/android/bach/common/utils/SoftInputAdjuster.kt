package com.aldenor.android.bach.common.utils

import android.graphics.Rect
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

/**
 * Keeps the content view clear of the soft keyboard. attach sets the window to adjust-resize and
 * registers a global layout listener on the decor view. On each layout pass, that listener
 * compares the screen height with the bottom of the visible display frame and sets the content
 * view's bottom padding to match. detach switches the window to adjust-pan and removes the
 * listener, so the two calls should be paired. The listener is added and removed only on KitKat or
 * newer.
 */
class SoftInputAdjuster(
    private val activity: FragmentActivity,
    private val contentView: View,
    val anchorView: View? = null
) {

    private val decorView = activity.window.decorView

    // Pads the content view's bottom by the height of the soft keyboard
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val r = Rect()
        decorView.getWindowVisibleDisplayFrame(r)
        // With an anchor, the gap between the content and anchor bottoms is used; without one, a
        // fixed value is used. In either case 80% of it is taken off the padding.
        val navigationBarH = if (anchorView != null) Math.abs(contentView.bottom - anchorView.bottom) else -90
        val inputBoardH = decorView.context.resources.displayMetrics.heightPixels - r.bottom
        // Example: a screen 2000 pixels high with the visible frame ending at 1200 gives 800; with
        // a 100-pixel anchor gap, the padding becomes 800 - 80 = 720. A result of 0 means the
        // keyboard is hidden, and the padding is cleared.
        if (inputBoardH != 0) {
            // Padding is set only when it changes, because setPadding requests a new layout, which
            // would run this listener again. Left, top and right padding are always reset to 0.
            if (contentView.paddingBottom != inputBoardH) {
                contentView.setPadding(
                    0,
                    0,
                    0,
                    inputBoardH - (navigationBarH * 0.8).toInt()
                )
            }
        } else {
            if (contentView.paddingBottom != 0) {
                contentView.setPadding(
                    0,
                    0,
                    0,
                    0
                )
            }
        }
    }

    fun attach() {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    fun detach() {
        activity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }
}
