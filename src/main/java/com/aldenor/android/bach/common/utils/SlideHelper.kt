package com.aldenor.android.bach.common.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches a page's root for the soft input panel sliding in and out: listeners hear onShown with
 * the panel's top (in window coordinates) when it appears and onHidden when it goes.
 */
class SlideHelper(private val root: View, context: Context) {
    interface Listener {
        fun onShown(position: Int)
        fun onHidden()
    }

    private val listeners = ArrayList<Listener>()
    private val screenHeight = context.resources.displayMetrics.heightPixels
    private var shown = false

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)
        // A panel covering more than a sixth of the screen is the keyboard, not a bar.
        val panelShown = screenHeight - frame.bottom > screenHeight / 6
        if (panelShown != shown) {
            shown = panelShown
            ArrayList(listeners).forEach { if (panelShown) it.onShown(frame.bottom) else it.onHidden() }
        }
    }

    init {
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun release() {
        root.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }
}
