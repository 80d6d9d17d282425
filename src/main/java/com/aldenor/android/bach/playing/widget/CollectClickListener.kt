package com.aldenor.android.bach.playing.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * A tap on the collect button: the icon animates to the other state, and when that ends the
 * layout's listener hears onCollectAnimationEnd to collect or uncollect. Taps while one is still
 * animating (within [INTERVAL] ms) are dropped.
 */
class CollectClickListener(private val layout: ImmersionPlayerLayout) : View.OnClickListener {
    override fun onClick(v: View) {
        val track = layout.liveTrack?.value ?: return
        val now = System.currentTimeMillis()
        if (now - layout.lastCollectTime < INTERVAL) return
        layout.lastCollectTime = now
        layout.scheduleAutoHideTask()
        layout.updateCollectState(!track.isCollected(), true, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                layout.onViewClickedListener?.onCollectAnimationEnd(track, v)
            }
        })
    }

    companion object {
        private const val INTERVAL = 500L
    }
}
