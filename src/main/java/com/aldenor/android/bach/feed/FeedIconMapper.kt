/*
 * Maps a channel name string to a drawable resource id by comparing it with the ChannelEnum
 * constant names; any unmatched name falls back to feed_operating.
 */
package com.aldenor.android.bach.feed

import android.content.Context
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.enums.ChannelEnum

class FeedIconMapper(private val context: Context) {

    public fun getChannelIcon(channel: String): Int {
        return when {
            channel == ChannelEnum.Global.name -> R.drawable.feed_global
            channel == ChannelEnum.User.name -> R.drawable.feed_user
            channel == ChannelEnum.Local.name -> R.drawable.feed_local
            channel == ChannelEnum.Collaborative.name -> R.drawable.feed_collaborative
            else -> R.drawable.feed_operating
        }
    }
}
