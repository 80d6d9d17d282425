/*
 * Key-value storage contract: scalar reads and writes by string key, removal, and lists read back
 * as strings or through a Gson TypeToken.
 */
package com.aldenor.android.common.storage

import com.google.gson.reflect.TypeToken

interface KVStorage {

    fun contains(key: String): Boolean

    fun put(key: String, value: Any)

    fun <T> get(key: String, defaultValue: T): T

    fun remove(key: String)

    fun getList(key: String): List<String>

    fun <T> getList(key: String, type: TypeToken<ArrayList<T>>): List<T>

    fun putList(key: String, items: List<String>)
}
