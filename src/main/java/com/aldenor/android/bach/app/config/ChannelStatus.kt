package com.aldenor.android.bach.app.config

/**
 * Whether the feed shows its channels.
 */
enum class ChannelStatus {
    ENABLE
}
