/*
 * Copies shared text or links to the system clipboard and reports each copy to the inherited
 * callback as Platform.CopyLink. Each constructor resolves one Context for later use, so the
 * Fragment variant must be built while the fragment is attached.
 */
package com.aldenor.android.bach.common.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.share.content.FileContent
import com.aldenor.android.bach.common.share.content.ImageContent
import com.aldenor.android.bach.common.share.content.LinkContent
import com.aldenor.android.bach.common.share.content.TextContent

/**
 * 复制文字到ClipBoard（剪贴板）
 */
class ClipboardShareHandler : ShareHandler2 {

    private val context: Context
    private val appName: String
    constructor(activity: Activity) : super() {
        context = activity
        appName = activity.applicationContext.getString(R.string.app_name)
    }

    constructor(fragment: Fragment) : super() {
        // Throws NullPointerException when the fragment is not attached, because its context is
        // then null.
        context = fragment.context!!
        appName = fragment.context!!.getString(R.string.app_name)
    }

    override fun share(text: TextContent) {
        val clipData = ClipData.newPlainText("text", text.text)
        copyToClipboard(context, clipData)
    }

    override fun share(link: LinkContent) {
        // Creates a URI clip to put on the clipboard
        val clip = ClipData.newUri(context.contentResolver, "URI", link.uri)
        copyToClipboard(context, clip)
    }

    override fun share(photo: ImageContent) {

    }

    override fun share(video: FileContent) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Shared by text and link sharing, so both report CopyLink; the completion callback fires
     * whether or not a ClipboardManager was obtained.
     */
    private fun copyToClipboard(context: Context, clip: ClipData) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.primaryClip = clip
        callback?.onShareComplete(Platform.CopyLink)
    }
}
