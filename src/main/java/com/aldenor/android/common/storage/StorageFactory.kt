package com.aldenor.android.common.storage

import com.aldenor.android.common.AppUtil

object StorageFactory {
    /**
     * Each call wraps the app context's preferences for name and mode in a new
     * SharedPreferencesStorage.
     */
    fun create(name: String, mode: Int, sharable: Boolean = false): KVStorage {
        return {
            val sp =
                AppUtil.instance.getContext().getSharedPreferences(name, mode)

            SharedPreferencesStorage(sp)
        }()
    }

}
