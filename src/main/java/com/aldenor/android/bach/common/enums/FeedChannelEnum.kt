/*
 * Kinds of feed channel, whose lowercase constant names are the exact strings that name and
 * valueOf use.
 */
package com.aldenor.android.bach.common.enums

enum class FeedChannelEnum {
    feed,
    chart,
    feed_track;
}
