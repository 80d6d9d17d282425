/*
 * Wraps java.io file work used across the app: deleting files, copying through FileChannel,
 * streaming a raw resource or an InputStream to disk, summing sizes recursively, and reading or
 * writing whole text files. Most methods catch their own exceptions and signal trouble only
 * through what they return (false, 0, null or an empty string). copyFile does not catch; its I/O
 * errors reach the caller after both channels are closed. copyRawResource creates the parent
 * directory and then hands its stream to writeStreamToFile, which leaves an existing target file
 * alone.
 */
package com.aldenor.android.bach.common.utils

import android.content.Context
import com.aldenor.android.common.AppUtil
import com.bytedance.article.common.a.h.b as ExceptionMonitor
import com.bytedance.common.utility.Logger
import com.bytedance.framwork.core.monitor.MonitorEventReporter
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.nio.channels.FileChannel
import java.util.Scanner
import org.json.JSONObject

object FileUtil {
    private var TAG = "FileUtil"

    /**
     * Deletes the path if it exists; the delete result and any Throwable are only logged, so the
     * caller gets no success signal.
     */
    fun removeFileByPath(path: String) {
        try {
            val file = File(path)
            if (file.exists()) {
                val result = file.delete()
                Logger.debug(TAG, "removeFileFromPath, path:$path, result:$result")
            }
        } catch (e: Throwable) {
            ExceptionMonitor.a(e)
            Logger.debug(TAG, "removeFileFromPath, path:$path", e)
        }

    }

    /**
     * Returns the result of delete(), which is false when the file is missing, the delete fails or
     * an exception is caught.
     */
    fun removeFileByFile(file: File): Boolean {
        var result = false
        try {
            try {
                if (file.exists()) {
                    result = file.delete()
                    Logger.debug(TAG, "removeFileFromPath, path:$file, result:$result")
                }
            } catch (e: Throwable) {
                ExceptionMonitor.a(e)
                Logger.debug(TAG, "removeFileFromPath, path:$file", e)
            }
        } catch (e: Throwable) {
        }

        return result
    }

    fun copyFile(source: File, dest: File): Boolean {
        var srcChannel: FileChannel? = null
        var dstChannel: FileChannel? = null
        // The source length is taken before copying so the check on return can compare sizes.
        val originSize = source.length()
        try {
            srcChannel = FileInputStream(source).channel
            dstChannel = FileOutputStream(dest).channel
            // Copies from position 0 up to the source size in one call; a short transfer shows up
            // as a size mismatch in the return value.
            dstChannel!!.transferFrom(srcChannel, 0, srcChannel!!.size())
        } finally {
            // The nested finally closes the destination channel even if closing the source throws.
            try {
                srcChannel?.close()
            } finally {
                dstChannel?.close()
            }
        }
        // Success means the destination exists and has the recorded length; for example, a
        // 4096-byte source needs a 4096-byte destination.
        return dest.exists() && originSize == dest.length()
    }

    fun copyRawResource(context: Context, resId: Int, toFilePath: String) {
        val inputStream = context.resources.openRawResource(resId)
        val dirFile = File(toFilePath)
        // toFilePath must include a parent directory, because parentFile is dereferenced here.
        if (!dirFile.parentFile.exists()) {
            dirFile.parentFile.mkdirs()
        }
        writeStreamToFile(toFilePath, inputStream)
    }

    /**
     * Writes the stream to the file unless the file already exists; the stream is always closed.
     */
    fun writeStreamToFile(toFilePath: String, inputStream: InputStream) {
        val dirFile = File(toFilePath)
        var out: FileOutputStream? = null
        try {
            // An existing target is skipped without writing, but the finally block still closes
            // the stream.
            if (!dirFile.exists()) {
                out = FileOutputStream(dirFile)
                // Copies in 1024-byte chunks until read returns -1.
                val buffer = ByteArray(1024)
                var bytesRead: Int = inputStream.read(buffer)
                while (bytesRead != -1) {
                    out!!.write(buffer, 0, bytesRead)
                    bytesRead = inputStream.read(buffer)
                }
                out!!.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
            // The partial file is deleted once output was opened; otherwise the existence check
            // above would skip it on a later call.
            if (out != null) {
                dirFile.delete()
            }
        } finally {
            // Each close has its own try, so a failure closing the output does not stop the input
            // from being closed.
            try {
                out?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                inputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A missing path gives 0. A directory is the sum over its children; for example, files of 100
     * and 200 bytes plus a subfolder holding 50 bytes give 350. If an exception is caught, the
     * total added up so far is returned.
     */
    fun getFileSize(file: File): Long {
        var result: Long = 0
        try {
            if (file.exists()) {
                if (file.isFile) {
                    result = file.length()
                } else {
                    for (subFile in file.listFiles()) {
                        result += getFileSize(subFile)
                    }
                }
            }
        } catch (e: Throwable) {
            ExceptionMonitor.a(e)
            Logger.debug(TAG, "get file size exception", e)
        }

        return result
    }

    /**
     * load string from file
     *
     * @param filePath file storage path
     * @param needNewLine true 换行，false 不换行
     * @return the file content, null if the file does not exist, empty if reading failed
     */
    fun readFile(filePath: String, needNewLine: Boolean = false): String? {
        val file = File(filePath)
        if (!file.exists()) {
            return null
        }
        try {
            val builder = StringBuilder()
            // Scanner's nextLine drops each line terminator. Without needNewLine, "a\nb" reads as
            // "ab"; with it, the result is "a\nb\n".
            val scanner = Scanner(file)
            try {
                while (scanner.hasNextLine()) {
                    builder.append(scanner.nextLine())
                    if (needNewLine) {
                        builder.append("\n")
                    }
                }
            } finally {
                scanner.close()
            }
            return builder.toString()
        } catch (e: Exception) {
            // The failure is sent as a monitor event with the exception text, and errors while
            // reporting are ignored. The empty string lets callers tell a failed read apart from a
            // missing file, which gives null.
            val jsonObject = JSONObject()
            try {
                jsonObject.put("read_file_failed", java.lang.Boolean.FALSE.toString())
                jsonObject.put("read_file_exception", "" + e.toString())

                MonitorEventReporter.reportEvent("readFromFile_failed", jsonObject)
            } catch (ex: Exception) {

            }
            return ""
        }
    }

    /**
     * write string to file
     * @param content string to write
     * @param filePath file storage path
     * @return whether the content was written
     */
    fun writeFile(content: String, filePath: String): Boolean {
        try {
            val file = File(filePath)
            // Creates any missing parent directories and the file itself, and returns false if
            // createNewFile refuses.
            if (!file.exists()) {
                if (file.parentFile != null && !file.parentFile.exists()) {
                    file.parentFile?.mkdirs()
                }
                if (!file.createNewFile()) {
                    return false
                }
            }
            // FileOutputStream truncates the file, so its content is replaced rather than appended
            // to.
            val writer = PrintWriter(BufferedOutputStream(FileOutputStream(file)))
            writer.print(content)
            writer.close()
            // PrintWriter does not throw on I/O errors, so checkError after close is the only way
            // a failed write reaches the caller.
            return !writer.checkError()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    private val LOGO_DIR: File by lazy {
        File(AppUtil.context.externalCacheDir, "logo")
    }

}
