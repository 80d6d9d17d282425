/*
 * Supplies an inflated footer layout with no animation of its own and only toggles its visibility.
 * The b callback shows it and the finishing callback hides it and returns 100. Every other
 * callback is empty or returns a constant, and the noMoreData callback hands its flag back
 * unchanged.
 */
package com.aldenor.android.bach.common.widget.refresh

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.scwang.smartrefresh.layout.a.f
import com.scwang.smartrefresh.layout.a.i
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class RefreshFooterView(context: Context, parent: ViewGroup) : f {

    private val view: View = LayoutInflater.from(context).inflate(R.layout.common_load_footer, parent, false)

    /**
     * Echoes the flag it receives, so a caller gets back exactly the noMoreData value it passed.
     */
    override fun a(noMoreData: Boolean): Boolean {
        return noMoreData
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate style, unlike the FixedFront style of the channel header.
        return SpinnerStyle.Translate
    }

    // Hides the footer once loading is done.
    override fun a(refreshLayout: j, success: Boolean): Int {
        view.visibility = View.INVISIBLE
        return 100
    }

    override fun a(kernel: i, height: Int, maxDragHeight: Int) {
    }

    override fun a(percent: Float, offset: Int, offsetMax: Int) {
    }

    override fun a(refreshLayout: j, height: Int, maxDragHeight: Int) {
    }

    override fun getView(): View {
        return view
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }

    /**
     * Restores visibility each cycle, since the finishing callback left the footer invisible.
     */
    override fun b(refreshLayout: j, height: Int, maxDragHeight: Int) {
        view.visibility = View.VISIBLE
    }

    override fun a(refreshLayout: j, oldState: RefreshState, newState: RefreshState) {

    }

    override fun a(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    override fun a(): Boolean {
        return false
    }
}
