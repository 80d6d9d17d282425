/*
 * Builds a Storage backed by the SharedPreferences file of AppUtil.context with the given name,
 * opened in the given mode.
 */
package com.aldenor.android.common.storage

import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.kv.Storage

object StorageFactory {
    fun create(name: String, mode: Int, sharable: Boolean = false): Storage {
        return {
            val sp =
                AppUtil.context.getSharedPreferences(name, mode)

            SharedPreferencesStorage(sp)
        }()
    }

}
