/*
 * Carries a URI to share, with optional accompanying text.
 */
package com.aldenor.android.bach.common.share.content

import android.net.Uri
import com.aldenor.android.bach.common.share.ShareContent

class LinkContent(val uri: Uri, val text: String? = null) : ShareContent
