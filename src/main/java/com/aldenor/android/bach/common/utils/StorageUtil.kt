/*
 * Stores strings and JSON-serialized values in the app's default SharedPreferences under
 * caller-chosen keys. Lists, maps and objects are turned into JSON by CommonUtil on write; on
 * read, Gson's JsonParser parses them back and CommonUtil converts the elements. Writes use apply,
 * so they return before the disk write finishes. Read failures differ by method: getList returns
 * null, getMap returns an empty or partly filled map, and getObject gives whatever
 * CommonUtil.fromJson returns.
 */
package com.aldenor.android.bach.common.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.CommonUtil
import com.bytedance.common.utility.Logger
import com.google.gson.JsonParser
import java.util.ArrayList
import java.util.LinkedHashMap

@Deprecated(message = "过期的方法", replaceWith = ReplaceWith(expression = "使用KvStorage", imports = []))
object StorageUtil {
    private var TAG = "StorageUtil"

    fun putString(key: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun <T> putList(key: String, listValue: List<T>) {
        putString(key, CommonUtil.toJson(listValue))
    }

    fun getValue(key: String): String {
        // An unset key reads as an empty string, which does not parse as a JSON array or object.
        return sharedPreferences.getString(key, "")
    }

    fun <T> getList(
        key: String,
        classOfT: Class<T>
    ): ArrayList<T>? {
        val list = ArrayList<T>()
        try {
            val array = JsonParser().parse(getValue(key)).asJsonArray
            array.forEach {
                val o = CommonUtil.fromJson(it, classOfT)
                // Elements that convert to null are dropped, so the list can be shorter than the
                // stored array.
                if (o != null) {
                    list.add(o)
                }
            }
            return list
        } catch (e: Exception) {
            Logger.error(TAG, "getListValue failed: " + e.stackTrace)
            return null
        }

    }

    fun <K, V> getMap(
        key: String,
        classOfK: Class<K>,
        classOfV: Class<V>
    ): LinkedHashMap<K, V> {
        val linkedHashMap: LinkedHashMap<K, V> = linkedMapOf()
        try {
            val jsonMap = JsonParser().parse(getValue(key)).asJsonObject
            jsonMap.entrySet().forEach { entry ->
                val k = CommonUtil.fromJson(entry.key, classOfK)
                val v = CommonUtil.fromJson(entry.value, classOfV)
                if (k != null && v != null) {
                    linkedHashMap[k] = v
                }
            }
        } catch (e: Exception) {
            Logger.error(TAG, "getMapValue failed: " + e.stackTrace)
        }
        return linkedHashMap
    }

    fun putObject(key: String, value: Any) {
        putString(key, CommonUtil.toJson(value))
    }

    fun <T> getObject(key: String, classOfT: Class<T>): T? {
        val value = getValue(key)
        return CommonUtil.fromJson(value, classOfT)
    }

    /**
     * The lazy delegate reads AppUtil.context on first access only, so that context must be set
     * before any read or write.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(AppUtil.context)
    }
}
