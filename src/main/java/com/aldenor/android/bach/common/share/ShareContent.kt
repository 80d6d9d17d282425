package com.aldenor.android.bach.common.share

/**
 * What ShareManager.share hands to a platform's handler: LinkContent, TextContent, ImageContent or FileContent.
 * The hashtag goes with a Facebook share when a content gives one.
 */
interface ShareContent {
    val hashtag: String?
        get() = null
}
