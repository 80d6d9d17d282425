/*
 * Wraps plain text to share; the text can be read outside the class but set only inside it.
 */
package com.aldenor.android.bach.common.share.content

class TextContent(text: String) : com.aldenor.android.bach.common.share.ShareContent {

    var text: String = text
        private set
}
