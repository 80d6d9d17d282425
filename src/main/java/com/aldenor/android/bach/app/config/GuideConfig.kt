/*
 * Keeps two on/off guide flags in their own lazily opened store, "lava_guide_config", separate
 * from AppConfig's store. Both flags read true until they are explicitly set false.
 */
package com.aldenor.android.bach.app.config

import com.aldenor.android.common.kv.Storage
import com.aldenor.android.common.storage.StorageFactory

object GuideConfig {

    val instance: GuideConfig
        get() = this

    private val storage: Storage by lazy {
        StorageFactory.create("lava_guide_config", 0)
    }

    fun isRelatedPageShown(): Boolean {
        // Defaults to true, so a fresh install reports the related page guide as still to be
        // shown.
        return storage.getValue(KEY_RELATEDPAGE_SHOW, true)
    }
    fun setRelatedPageShown(isShown: Boolean) {
        storage.put(KEY_RELATEDPAGE_SHOW, isShown)
    }

    fun isChangeSongShown(): Boolean {
        return storage.getValue(KEY_CHANGESONG_SHOW, true)
    }
    fun setChangeSongShown(isShown: Boolean) {
        storage.put(KEY_CHANGESONG_SHOW, isShown)
    }

    const val KEY_RELATEDPAGE_SHOW = "key_relatedpage_show"
    const val KEY_CHANGESONG_SHOW = "key_changesong_show"
}
