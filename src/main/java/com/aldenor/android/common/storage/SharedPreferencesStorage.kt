/*
 * Implements Storage on a SharedPreferences instance. Writes choose a setter by the runtime type
 * of the value: Boolean, String, Int, Long and Float are stored natively, and anything else is
 * stored as a JSON string from CommonUtil.toJson. Each write or removal opens its own editor and
 * finishes with apply. Reads pick a getter from the type of the default value, and lists
 * round-trip as JSON strings.
 */
package com.aldenor.android.common.storage

import android.content.SharedPreferences
import android.text.TextUtils
import com.aldenor.android.common.CommonUtil
import com.aldenor.android.common.kv.Storage
import com.bytedance.common.utility.f
import com.google.gson.reflect.TypeToken

class SharedPreferencesStorage(private val preferences: SharedPreferences) : Storage {
    private val tag = "KVStorage"

    override fun contains(key: String): Boolean = this.preferences.contains(key)

    override fun put(key: String, value: Any) {
        val editor = this.preferences.edit()
        when {
            value is Boolean -> editor.putBoolean(key, java.lang.Boolean.valueOf(value))
            value is String -> editor.putString(key, value)
            value is Int -> editor.putInt(key, java.lang.Integer.valueOf(value))
            value is Long -> editor.putLong(key, java.lang.Long.valueOf(value))

            value is Float -> editor.putFloat(key, java.lang.Float.valueOf(value))
            else -> editor.putString(
                key,
                CommonUtil.toJson(value)
            )
        }
        // apply updates the in-memory map at once and persists asynchronously, so a following get
        // sees the new value.
        editor.apply()
    }

    /**
     * The default's type picks the getter, so a default of 0 reads an Int and 0L reads a Long. A
     * null default, or any type other than Boolean, String, Int, Long or Float, throws
     * UnsupportedOperationException. Objects that put stored as JSON come back only through a
     * String default, as the raw JSON. A key stored under a different type makes SharedPreferences
     * throw ClassCastException.
     */
    override fun <T> get(key: String, defaultValue: T): T =
        if (defaultValue is Boolean) java.lang.Boolean.valueOf(
            this.preferences.getBoolean(
                key,
                java.lang.Boolean.valueOf(defaultValue as Boolean)
            )
        ) as T else if (defaultValue is String) this.preferences.getString(
            key,
            defaultValue as String?
        ) as T else if (defaultValue is Int) java.lang.Integer.valueOf(
            this.preferences.getInt(
                key,
                java.lang.Integer.valueOf((defaultValue as Int).toInt())
            )
        ) as T else if (defaultValue is Long) java.lang.Long.valueOf(
            this.preferences.getLong(
                key,
                java.lang.Long.valueOf((defaultValue as Long).toLong())
            )
        ) as T else if (defaultValue is Float) java.lang.Float.valueOf(
            this.preferences.getFloat(
                key,
                java.lang.Float.valueOf((defaultValue as Float).toFloat())
            )
        ) as T else throw UnsupportedOperationException("Unsupported class")

    override fun remove(key: String) {
        val editor = this.preferences.edit()
        editor.remove(key)
        editor.apply()
    }

    override fun getList(key: String): List<String> {
        // StringListTypeToken tells Gson that the elements are Strings.
        return getList<String>(key, StringListTypeToken())
    }

    override fun <T> getList(key: String, type: TypeToken<ArrayList<T>>): List<T> {
        val outList = ArrayList<T>()
        val json = this.preferences.getString(key, "")
        // A missing key and an empty stored string both return an empty list.
        if (TextUtils.isEmpty(json)) {
            return outList
        }
        if (json != null) {
            // Parse failures are passed to f.c with the key and otherwise swallowed, so callers
            // get an empty list rather than an exception.
            try {
                val tmpList = CommonUtil.fromJson(json, type.type) as ArrayList<T>?
                tmpList?.let {
                    // Copies into a fresh ArrayList, so the caller never holds the parsed
                    // instance.
                    outList.addAll(it)
                }
            } catch (exception: Exception) {
                f.c(this.tag, "getList error for $key", exception)
            }

        }

        return outList
    }

    override fun putList(key: String, items: List<String>) {
        val editor = this.preferences.edit()
        // Stored as one JSON string, which getList parses back; get with a String default returns
        // it raw.
        editor.putString(key, CommonUtil.toJson(items))
        editor.apply()
    }

    /**
     * Subclassing TypeToken keeps the ArrayList<String> type argument available at runtime despite
     * erasure.
     */
    class StringListTypeToken : TypeToken<ArrayList<String>>()
}
