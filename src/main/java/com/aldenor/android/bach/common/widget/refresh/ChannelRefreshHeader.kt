/*
 * Drives one Lottie view through a pull-to-refresh cycle and reports drag progress to an optional
 * listener. While the user drags, the one-shot note animation is scrubbed by drag percent. When
 * refreshing starts, the looping animation is swapped in and played. When refreshing finishes, the
 * view is hidden, the note animation is restored, and the listener is re-armed after 500 ms. The
 * state-change callback stores the newest state in refreshState, and the drag callback reads it to
 * ignore movement during Loading. Callers can mute the listener through setPullListenerEnabled,
 * but each finish turns it back on.
 */
package com.aldenor.android.bach.common.widget.refresh

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.aldenor.android.bach.R
import com.scwang.smartrefresh.layout.a.g
import com.scwang.smartrefresh.layout.a.i
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class ChannelRefreshHeader(private val context: Context, parent: ViewGroup,
                           private val pullListener: OnPullListener?) : g {
    companion object {
        const val FILE_LOOP = "common_pull_to_refresh_icon_white_loop.json"
        const val FILE_NOTE = "common_pull_to_refresh_icon_white_note.json"
    }

    interface OnPullListener {
        fun onPull(isDragging: Boolean, percent: Float)
    }

    /**
     * Inflated with attachToRoot false, so the view is only attached by whoever takes it from
     * getView.
     */
    private val root = LayoutInflater.from(context).inflate(R.layout.common_channel_refresh_header, parent, false)
    private val loopView: LottieAnimationView = root.findViewById(R.id.ivLoop) as LottieAnimationView
    private var refreshState: RefreshState? = null
    /**
     * Holds 150 only until the setup callback overwrites it with maxDragHeight.
     */
    private var dragHeight = 150
    private var pullListenerEnabled = true

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.FixedFront
    }

    /**
     * Loads the note animation again, without looping, so the next drag scrubs the note animation
     * rather than the refresh loop.
     */
    override fun a(refreshLayout: j, success: Boolean): Int {
        loopView.visibility = View.INVISIBLE
        loopView.setAnimation(FILE_NOTE)
        loopView.loop(false)
        // Re-enable the pull listener shortly after finishing
        root?.postDelayed({ this.pullListenerEnabled = true }, 500L)
        return 100
    }

    /**
     * Loads the note animation before the first drag, so progress updates in the drag callback
     * have frames to show.
     */
    override fun a(kernel: i, height: Int, maxDragHeight: Int) {
        dragHeight = maxDragHeight
        loopView.setAnimation(FILE_NOTE)
        loopView.loop(false)
    }

    override fun a(percent: Float, offset: Int, offsetMax: Int) {
    }

    /**
     * Makes the view visible and plays the looping animation for the whole time the refresh runs.
     */
    override fun a(refreshLayout: j, height: Int, maxDragHeight: Int) {
        loopView.visibility = View.VISIBLE
        loopView.setAnimation(FILE_LOOP)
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

    /**
     * Leaving LoadFinish reloads the non-looping note animation, which undoes the loop set when
     * refreshing started.
     */
    override fun a(refreshLayout: j, oldState: RefreshState, newState: RefreshState) {
        this.refreshState = newState
        if (oldState == RefreshState.LoadFinish) {
            loopView.setAnimation(FILE_NOTE)
            loopView.loop(false)
        }
    }

    override fun a(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        // Movement is ignored while loading
        if (refreshState != null && refreshState == RefreshState.Loading) return
        if (pullListenerEnabled) this.pullListener?.onPull(isDragging, percent)
        if (isDragging) {
            loopView.visibility = View.VISIBLE
        }
        // An overshoot such as percent 1.3 leaves the last frame set below 1, but the listener
        // above still receives 1.3.
        if (percent >= 1.0f) {
            return
        }
        loopView.progress = percent
        // Returning to percent 0, for example when the header springs back to rest, hides the
        // animation again.
        if (percent <= 0f) loopView.visibility = View.INVISIBLE
    }

    override fun a(): Boolean {
        return false
    }

    /**
     * Muting lasts only until the next finish callback, which sets the flag back to true after 500
     * ms.
     */
    fun setPullListenerEnabled(enabled: Boolean) {
        this.pullListenerEnabled = enabled
    }
}
