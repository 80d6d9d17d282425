package com.aldenor.android.bach.vibefeed.player

/**
 * 播放状态变化时回调，state 为 VibePlayer 内的状态值
 */
interface PlayerStateListener {
    /**
     * Called once per state step taken in handleMessage, and also directly with COMPLETED when
     * playback completes.
     */
    fun onStateChanged(viewController: VibePlayer, state: Int)
}
