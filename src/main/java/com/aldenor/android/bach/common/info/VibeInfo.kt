/*
 * Describes a vibe: its owner, title, background track with a start time and duration, video,
 * share link, counters and a mine flag. getInfoId returns the vibe's id.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo

public class VibeInfo : BaseInfo {
    public var id: String = ""
    public var owner: UserBrief = UserBrief()
    public var title: String = ""
    public var bgTrack: TrackInfo = TrackInfo()
    public var stats: VibeStats = VibeStats()
    public var myVibeStats: MyVibeState = MyVibeState()
    public var shareUrl: String = ""
    public var videoInfo: VideoInfo = VideoInfo()
    public var bgTrackStartTime: Long = 0
    public var bgTrackDuration: Long = 0

    public override fun getInfoId(): String = id

    /**
     * Counters start at zero and are private with getters only, so outside code can read them but
     * not change them.
     */
    public class VibeStats {
        public fun getLikeCount(): Int = likeCount
        public fun getCommentCount(): Int = commentCount
        public fun getShareCount(): Int = shareCount
        public fun getPlayCount(): Int = playCount

        private var likeCount: Int = 0
        private var commentCount: Int = 0
        private var shareCount: Int = 0
        private var playCount: Int = 0
    }

    public class MyVibeState {
        public fun getMine(): Boolean = mine

        private var mine: Boolean = false
    }
}
