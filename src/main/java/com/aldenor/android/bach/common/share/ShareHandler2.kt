/*
 * Declares what each platform share handler must do: one share entry per content kind and a hook
 * for activity results. Outcomes are reported through a listener that the manager assigns.
 */
package com.aldenor.android.bach.common.share

import android.content.Intent
import com.aldenor.android.bach.common.share.content.FileContent
import com.aldenor.android.bach.common.share.content.ImageContent
import com.aldenor.android.bach.common.share.content.LinkContent
import com.aldenor.android.bach.common.share.content.TextContent

abstract class ShareHandler2 {

    /**
     * ShareManager sets this to itself before every share call.
     */
    var callback : ShareListener? = null

    abstract fun share(content: LinkContent)

    abstract fun share(content: TextContent)

    abstract fun share(content: ImageContent)

    abstract fun share(content: FileContent)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
