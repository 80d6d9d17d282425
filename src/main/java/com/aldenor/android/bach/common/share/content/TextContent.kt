package com.aldenor.android.bach.common.share.content

class TextContent : com.aldenor.android.bach.common.share.ShareContent {

    /**
     * Can only be assigned inside this class.
     */
    lateinit var text: String
        private set
}
