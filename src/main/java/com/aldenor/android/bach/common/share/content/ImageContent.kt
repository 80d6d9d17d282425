/*
 * Carries images to share as files or bitmaps, both optional, plus an optional description.
 */
package com.aldenor.android.bach.common.share.content

import android.graphics.Bitmap
import com.aldenor.android.bach.common.share.ShareContent
import java.io.File

class ImageContent(val files: List<File>? = null, val bitmaps: List<Bitmap>? = null,
                   val desc: String? = null) : ShareContent
