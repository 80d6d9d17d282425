package com.aldenor.android.common.kv

import com.aldenor.android.common.storage.KVStorage

/**
 * The key-value storage as the config classes read it: getValue is KVStorage.get.
 */
interface Storage : KVStorage {
    fun <T> getValue(key: String, defaultValue: T): T = get(key, defaultValue)
}
