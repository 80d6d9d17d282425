/*
 * Describes a single file to share, with an optional title, description and preview file.
 */
package com.aldenor.android.bach.common.share.content

import com.aldenor.android.bach.common.share.ShareContent
import java.io.File

class FileContent(val file: File, val title: String? = null, val desc: String? = null,
                  val preview: File? = null) : ShareContent
