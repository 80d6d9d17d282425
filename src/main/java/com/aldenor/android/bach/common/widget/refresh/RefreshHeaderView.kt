/*
 * Shows a pull-to-refresh header made of two Lottie views and a message text. iconView plays a
 * one-shot note animation that the drag percent scrubs, and loopView plays a looping animation
 * while refreshing. The setup callback loads both animations and hides the icon. When refreshing
 * starts, the loop replaces the icon and the message. When refreshing finishes, the loop is
 * cancelled, the icon is shown on its final frame, and the callback returns 500. The state-change
 * callback swaps the two views again on leaving LoadFinish or PullDownToRefresh. The class is open
 * and the views are public, so subclasses can restyle them.
 */
package com.aldenor.android.bach.common.widget.refresh

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.aldenor.android.bach.R
import com.scwang.smartrefresh.layout.a.g
import com.scwang.smartrefresh.layout.a.i
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

open class RefreshHeaderView(context: Context, parent: ViewGroup) : g {

    private val root = LayoutInflater.from(context).inflate(R.layout.common_refresh_header, parent, false)
    val loopView: LottieAnimationView = root.findViewById(R.id.ivLoop) as LottieAnimationView
    val iconView: LottieAnimationView = root.findViewById(R.id.ivIcon) as LottieAnimationView
    val messageView: TextView = root.findViewById(R.id.tvMessage) as TextView
    /**
     * Holds 200 only until the setup callback stores maxDragHeight.
     */
    private var headerHeight = 200

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun a(refreshLayout: j, success: Boolean): Int {
        loopView.visibility = View.INVISIBLE
        loopView.cancelAnimation()
        iconView.visibility = View.VISIBLE
        // Progress 1.0 freezes the note icon on its last frame while the header slides away.
        iconView.progress = 1.0f
        messageView.visibility = View.INVISIBLE
        // Returns 500 here, where the other headers and the footer return 100.
        return 500
    }

    override fun a(kernel: i, height: Int, maxDragHeight: Int) {
        headerHeight = maxDragHeight
        loopView.setAnimation("common_pull_to_refresh_icon_loop.json")
        loopView.loop(true)
        iconView.setAnimation("common_pull_to_refresh_icon_note.json")
        iconView.loop(false)
        iconView.visibility = View.INVISIBLE
    }

    override fun a(percent: Float, offset: Int, offsetMax: Int) {
    }

    override fun a(refreshLayout: j, height: Int, maxDragHeight: Int) {
        messageView.visibility = View.INVISIBLE
        iconView.visibility = View.INVISIBLE
        loopView.visibility = View.VISIBLE
        loopView.loop(true)
        loopView.playAnimation()
    }

    override fun getView(): View {
        return root
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun b(refreshLayout: j, height: Int, maxDragHeight: Int) {
    }

    override fun a(refreshLayout: j, oldState: RefreshState, newState: RefreshState) {
        // Leaving LoadFinish shows the icon and stops the loop from repeating. Leaving
        // PullDownToRefresh does the reverse.
        if (oldState == RefreshState.LoadFinish) {
            iconView.visibility = View.VISIBLE
            loopView.visibility = View.INVISIBLE
            loopView.loop(false)
        } else if (oldState == RefreshState.PullDownToRefresh) {
            iconView.visibility = View.INVISIBLE
            loopView.visibility = View.VISIBLE
        }
    }

    override fun a(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        // Overshoots such as 1.2 are skipped, so iconView.progress stays within 0 to 1 and keeps
        // the last frame set below 1.
        if (percent >= 1.0f) {
            return
        }
        iconView.progress = percent
    }

    override fun a(): Boolean {
        return false
    }
}
