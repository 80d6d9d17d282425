/*
 * Writes a bitmap to a file in the given compression format and quality, creating any missing
 * parent directories first.
 */
package com.aldenor.android.bach.common.utils

import android.graphics.Bitmap
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class BitmapSaver {
    companion object {
        fun saveBitmap(bitmap: Bitmap, file: File, format: Bitmap.CompressFormat, quality: Int) {
            var stream: OutputStream? = null
            try {
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                }
                stream = BufferedOutputStream(FileOutputStream(file))
                bitmap.compress(format, quality, stream)
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                try {
                    stream?.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }
}
