/*
 * Backs the settings screen with a private SharedPreferences file, a shared background executor
 * and events posted on the event bus. The plain getters and setters read and write preferences
 * directly, and setters use apply, so the disk write happens asynchronously. submitFeedback and
 * the cache methods do their work on ThreadPoolHolder's executor and report only by posting
 * events. Feedback posts an ErrorEvent tagged with the RequestToken it returns. The cache methods
 * post a CacheEvent whose first argument is 0 after a clear and 1 after a refresh. They first
 * store the formatted size under key_cache_size, which the listener reads back once the event
 * arrives.
 */
package com.aldenor.android.bach.setting

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Base64
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.common.services.ThreadPoolHolder
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.setting.event.CacheEvent
import com.aldenor.android.bach.setting.event.ErrorEvent
import com.aldenor.android.bach.setting.net.SettingApi
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.bytedance.common.utility.f
import com.bytedance.retrofit2.b_2
import com.bytedance.retrofit2.e
import com.bytedance.retrofit2.u
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

class SettingModel(val context: Context): CommonDataManager() {

    val preferences: SharedPreferences = context.getSharedPreferences("setting_share_preference", Context.MODE_PRIVATE)

    private val settingApi by lazy {
        RetrofitFactory.createService(SettingApi::class.java)
    }

    fun setInt(key:String, value: Int) {
        val editor = preferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun setBoolean(key:String, value:Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun setString(key:String, value:String) {
        val editor = preferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    fun getString(key:String, defaultValue: String): String {
        return preferences.getString(key, defaultValue)
    }


    /**
     * Falls back to medium both when nothing is stored and when the stored name matches no QUALITY
     * constant, because valueOf throws for an unknown name.
     */
    fun getAudioQuality(): QUALITY {
        val name = preferences.getString("audio_quality", QUALITY.medium.name)
        return try {
            QUALITY.valueOf(name)
        } catch (e: Exception) {
            QUALITY.medium
        }
    }

    fun setAudioQuality(type: QUALITY){
        val editor = preferences.edit()
        editor.putString("audio_quality", type.name)
        editor.apply()
    }

    /**
     * Returns the token at once. The caller matches it against the ErrorEvent posted later from
     * the worker thread, which carries an error code on failure and only the token on a response.
     */
    fun submitFeedback(contact: String, type: String, content: String, pictures: List<File>): RequestToken {
        val requestToken = RequestToken.create()
        ThreadPoolHolder.getExecutor().execute{
            val base64Encoded = mutableListOf<String>()

            val options = BitmapFactory.Options()
            val output = ByteArrayOutputStream()
            pictures.forEach {
                // The first decode reads only the dimensions. inSampleSize is then width/1024 + 1,
                // so a 3000 px wide picture gives 3 and anything narrower than 1024 px gives 1,
                // meaning full size; the decoder may round this down to a power of two.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(it.path, options)
                options.inSampleSize = options.outWidth / 1024 + 1
                options.inJustDecodeBounds = false
                options.inMutable = true
                // RGB_565 uses two bytes per pixel and no alpha, which keeps large photos within
                // memory before JPEG compression.
                options.inPreferredConfig = Bitmap.Config.RGB_565
                var bitmap = BitmapFactory.decodeFile(it.path, options)
                // A file that fails to decode is skipped, so the uploaded list can hold fewer
                // entries than pictures.
                if (null != bitmap) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output)
                    val encoded = String(
                        Base64.encode(output.toByteArray(), Base64.DEFAULT),
                        Charsets.UTF_8)
                    base64Encoded.add(encoded)
                    bitmap.recycle()
                    // The one stream is reused for every picture. Without reset, each encoded
                    // string would also contain the bytes of all earlier pictures.
                    output.reset()
                }
            }
            // The first override posts the error code derived from the throwable, and the second
            // posts the token alone.
            settingApi.feedback(contact, base64Encoded, type, content).a(object : e<Any?> {
                override fun a(call: b_2<Any?>?, e: Throwable?) {
                    EventBusHelper.post(ErrorEvent(requestToken, ErrorCode.fromThrowable(e)))
                }

                override fun a(call: b_2<Any?>?, response: u<Any?>?) {
                    EventBusHelper.post(ErrorEvent(requestToken))
                }

            })
        }
        return requestToken
    }

    /**
     * Measures before and after deleting, so the reported amount leaves out anything that could
     * not be removed. For example, 5 MB before and 1 MB left reports about 4 MB. If anything
     * throws, the event carries -1 and empty strings instead of sizes.
     */
    fun clearCache() {
        ThreadPoolHolder.getExecutor().execute {
            var action: CacheEvent
            try {
                val cacheList = listCacheDirs()
                val beforeSize = calculateSize(cacheList)
                cacheList.forEach { dir ->
                    dir.deleteRecursively()
                }
                val afterSize = calculateSize(cacheList)
                val cacheSizeCurr = formatBytes(afterSize)
                setString("key_cache_size", cacheSizeCurr)
                val clearedSize = formatBytes(beforeSize - afterSize)
                action = CacheEvent(0, clearedSize)
            } catch (e: Throwable) {
                action = CacheEvent(0, "", -1, "")
            }
            EventBusHelper.post(action)
        }
    }

    /**
     * The event uses action 1, so the listener updates the displayed size without showing the
     * clear-cache toast.
     */
    fun refreshCacheSize() {
        ThreadPoolHolder.getExecutor().execute {
            val cacheSize = calculateSize(listCacheDirs())
            val cacheSizeCurr = formatBytes(cacheSize)
            setString("key_cache_size", cacheSizeCurr)
            EventBusHelper.post(CacheEvent(1, cacheSizeCurr))
        }
    }

    // Walks the directory trees level by level and sums up the file lengths
    private fun calculateSize(input: List<File>): Long {
        // Copies the input so the caller's list is untouched. Each pass replaces fileList with the
        // children of the directories it held, and the walk ends when a level has no directories.
        // A deleted path is neither file nor directory and adds 0.
        val fileList = ArrayList<File>().apply { addAll(input) }
        var tmp: MutableList<File>
        var fileSize = 0L
        try {
            while (fileList.size > 0) {
                tmp = mutableListOf()
                for (i in fileList) {
                    if (i.isFile) {
                        fileSize += i.length()
                    } else if (i.isDirectory) {
                        // listFiles returns null for a directory it cannot read; the resulting
                        // exception lands in the catch below.
                        tmp.addAll(i.listFiles())
                    }
                }
                fileList.clear()
                fileList.addAll(tmp)
            }
        } catch (e: Exception) {
            // On any exception the walk stops and the total counted so far is returned.
            f.c("SettingModel", "cache calculate error", e)
        }
        return fileSize
    }

    /**
     * Collects the internal cache, the primary external cache if present and, above KitKat, every
     * non-null external cache dir. The contains check stops the primary external dir, which
     * externalCacheDirs also returns, from being counted twice.
     */
    private fun listCacheDirs(): List<File> {
        val result = mutableListOf<File>()
        result.add(context.cacheDir)
        context.externalCacheDir?.let { result.add(it) }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            context.externalCacheDirs.forEach { dir ->
                if (dir != null && !result.contains(dir)) {
                    result.add(dir)
                }
            }
        }
        return result
    }

    private fun formatBytes(number: Long): String {
        var number = BigDecimal(number)
        var base = BigDecimal(1024)
        number = number.setScale(2)
        base.setScale(2)
        var count = -1
        // Divides by 1024 while the value exceeds 1024, keeping scale 2 and rounding HALF_EVEN.
        // For example, 5242880 becomes 5120.00 with count 0, then 5.00 with count 1, giving "5.00
        // MB".
        while (number > base) {
            count++
            number = number.divide(base, RoundingMode.HALF_EVEN)
        }

        // A count of -1 means the byte value never exceeded 1024, including 0 and exactly 1024, so
        // it shows as "0 KB".
        val formatted = when (count) {
            0 -> number.toPlainString() + " KB"
            1 -> number.toPlainString() + " MB"
            2 -> number.toPlainString() + " GB"
            3 -> number.toPlainString() + " TB"
            4 -> number.toPlainString() + " PB"
            else -> "0 KB"
        }
        return formatted
    }


    companion object {
        var flag: Boolean = false
    }
}
