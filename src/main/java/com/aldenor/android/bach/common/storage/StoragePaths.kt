/*
 * Builds file locations for media: public Pictures and Movies folders named after the app, a
 * lyrics_video folder under the app cache, and timestamped image and video file names. Each
 * directory getter creates its folder when missing before returning it, so callers can write into
 * it directly. The lyric path helpers reuse the cache folder getter and build file names from
 * resource entry names.
 */
package com.aldenor.android.bach.common.storage

import android.content.Context
import android.os.Environment
import com.aldenor.android.bach.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StoragePaths {
    companion object {
        fun getPicturesDirectory(context: Context): File {
            // The folder name is app_name with spaces replaced by underscores, so an app named "My
            // App" gives Pictures/My_App.
            val picturePath: String =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + "/" +
                        context.getString(R.string.app_name).replace(" ", "_")
            return File(picturePath).apply {
                if (!exists()) mkdirs()
            }
        }

        fun getMoviesDirectory(context: Context): File {
            val moviesPath: String =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath + "/" +
                        context.getString(R.string.app_name).replace(" ", "_")

            return File(moviesPath).apply {
                if (!exists()) mkdirs()
            }
        }

        fun createImageFileName(): String {
            // Locale.US keeps the digits ASCII on any device; the stamp has one-second resolution,
            // so two calls in the same second return the same name.
            val timeStamp = SimpleDateFormat(
                "yyyy_MM_dd_HH_mm_ss", Locale.US
            ).format(Date())
            return "IMG_$timeStamp.jpg"
        }

        fun createVideoFileName(): String {
            val timeStamp = SimpleDateFormat(
                "yyyy_MM_dd_HH_mm_ss", Locale.US
            ).format(Date())
            return "VID_$timeStamp.mp4"
        }

        fun getLyricsVideoDirectory(context: Context): File {
            val lyricsVideoPath = context.cacheDir.absolutePath + "/lyrics_video"
            return File(lyricsVideoPath).apply {
                if (!exists()) mkdirs()
            }
        }

        fun getLyricsVideoPath(context: Context, resId: Int): String {
            // The result has no extension: a resource whose entry name is intro gives
            // .../lyrics_video/intro.
            return getLyricsVideoDirectory(context).absolutePath + File.separator +
                    context.resources.getResourceEntryName(resId)
        }

        fun getLyricsImagePath(context: Context, resId: Int): String {
            // Same folder with an IMG_ prefix and a .webp suffix, so the entry name intro gives
            // .../lyrics_video/IMG_intro.webp.
            return getLyricsVideoDirectory(context).absolutePath + File.separator + "IMG_" +
                    context.resources.getResourceEntryName(resId) + ".webp"
        }
    }
}
