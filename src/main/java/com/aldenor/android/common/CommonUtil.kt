/*
 * Shared helpers for JSON, hashing and encoding. One Gson instance, built in the init block,
 * serves toJson and every fromJson overload. Each of these catches exceptions and returns an empty
 * string or null instead. md5 and fileToBase64 turn bytes into text, and md5 does so through
 * toHexString.
 */
package com.aldenor.android.common

import android.util.Base64
import com.bytedance.article.common.a.h.b
import com.bytedance.common.utility.f
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Random

object CommonUtil {

    private val random = Random()

    private val gson: Gson

    init {
        // Maps camelCase fields to snake_case keys, so field userName is written and read as
        // user_name.
        gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    }

    private val hexDigits = "0123456789ABCDEF".toCharArray()

    fun toJson(src: Any): String {
        return try {
            gson.toJson(src) ?: ""
        } catch (e: Exception) {
            b.a(e)
            f.d("CommonUtil", "fromJson type failed: ${e.stackTrace}")
            ""
        }
    }

    fun <T> fromJson(jsonString: String, type: Type): T? {
        return try {
            gson.fromJson(jsonString, type)
        } catch (e: Exception) {
            f.d("CommonUtil", "fromJson type failed: ${e.stackTrace}")
            null
        }
    }

    fun <T> fromJson(jsonString: String, classOfT: Class<T>): T? {
        return try {
            gson.fromJson(jsonString, classOfT)
        } catch (e: Exception) {
            f.d("CommonUtil", "fromJson class failed: ${e.stackTrace}")
            null
        }
    }

    fun <T> fromJson(json: JsonElement, classOfT: Class<T>): T? {
        return try {
            gson.fromJson(json, classOfT)
        } catch (e: Exception) {
            f.d("CommonUtil", "fromJson JsonElement failed: ${e.stackTrace}")
            null
        }
    }

    /**
     * Hashes the UTF-8 bytes into 32 uppercase hex characters. A failure is rethrown as a
     * RuntimeException.
     */
    fun md5(s: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            val bytes: ByteArray = digest.digest(s.toByteArray(Charset.forName("utf-8")))
            return toHexString(bytes)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    fun fileToBase64(file: File): String {
        var inputFile: InputStream? = null
        try {
            inputFile = FileInputStream(file)
            // The buffer is sized from the file length at this point. The loop stops early at end
            // of stream, and only the offset bytes actually read are encoded. Base64.DEFAULT
            // inserts line breaks.
            val buffer = ByteArray(file.length().toInt())
            var offset = 0
            while (offset < buffer.size) {
                val n = inputFile.read(buffer, offset, buffer.size - offset)
                if (n < 0) break
                offset += n
            }
            return Base64.encodeToString(buffer, 0, offset, Base64.DEFAULT)
        } finally {
            // 关闭流
            inputFile?.close()
        }
    }

    fun toHexString(bytes: ByteArray): String {
        val strBuilder = StringBuilder(bytes.size * 2)
        for (i in bytes.indices) {
            // High nibble first. Byte 0xAB is -85 as an Int; shr 4 gives -6, and masking with 0x0f
            // yields 10, which maps to 'A'. The low nibble 11 maps to 'B'.
            strBuilder.append(hexDigits[bytes[i].toInt() shr 4 and 0x0f])
            strBuilder.append(hexDigits[bytes[i].toInt() and 0x0f])
        }
        return strBuilder.toString()
    }

}
