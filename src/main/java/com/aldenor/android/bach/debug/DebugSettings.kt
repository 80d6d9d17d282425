/*
 * Exposes debug flags and values as properties backed by four named key-value stores. Each store
 * is created lazily on first use, in private mode. Most boolean flags are stored as true or false.
 * The related, channel and player flags are stored as 1 or 0, and their getters read them back
 * with different tests.
 */
package com.aldenor.android.bach.debug

import android.content.Context
import com.aldenor.android.common.storage.StorageFactory
import com.google.gson.reflect.TypeToken

object DebugSettings {
    /**
     * Created lazily, so no storage is opened until a property that uses it is first read or
     * written.
     */
    private val appConfig by lazy {
        StorageFactory.create("lava_app_config", Context.MODE_PRIVATE, false)
    }

    private val guideConfig by lazy {
        StorageFactory.create("lava_guide_config", Context.MODE_PRIVATE, false)
    }

    private val userModel by lazy {
        StorageFactory.create("account_share_preference", Context.MODE_PRIVATE, false)
    }

    private val store by lazy {
        StorageFactory.create("debug_info_setting", Context.MODE_PRIVATE, false)
    }

    private const val KEY_RN_DOWNGRAGE = "key_rn_downgrade"
    /**
     * Written as 1 or 0, but read as true for any positive number, so a stored 2 also counts as
     * true.
     */
    var isRelatedType: Boolean
        get() = appConfig.get("key_related_type", 0) > 0
        set(relatedType) {
            appConfig.put("key_related_type", if (relatedType) 1 else 0)
        }

    var isDarkTheme: Boolean
        get() = appConfig.get("key_is_darktheme", false)
        set(isDarkTheme) = appConfig.put("key_is_darktheme", isDarkTheme)

    var isDebuggable: Boolean
        get() = appConfig.get("key_debuggable", false)
        set(debuggable) {
            appConfig.put("key_debuggable", debuggable)
        }

    fun showRelatedPages() {
        guideConfig.put("key_relatedpage_show", true)
        guideConfig.put("key_changesong_show", true)
    }

    var isRnDowngrade: Boolean
        get() = appConfig.get(KEY_RN_DOWNGRAGE, false)
        set(isDowngrade) {
            appConfig.put(KEY_RN_DOWNGRAGE, isDowngrade)
        }

    private const val KEY_LOG_APP_SERVER_HOST = "log_app_server_host"

    /**
     * Reads a fixed default host until a value has been written.
     */
    var appServerHost: String
        get() = store.get(KEY_LOG_APP_SERVER_HOST, "10.1.122.126:10304")
        set(host) {
            store.put(KEY_LOG_APP_SERVER_HOST, host)
        }

    /**
     * Unlike the related and channel flags, only exactly 1 reads as true, so a stored 2 reads
     * false.
     */
    var isPlayerType: Boolean
        get() = appConfig.get("key_player_type", 0) == 1
        set(playerType) {
            appConfig.put("key_player_type", if (playerType) 1 else 0)
        }

    var isChannelType: Boolean
        get() = appConfig.get("key_channel_type", 0) > 0
        set(channelType) {
            appConfig.put("key_channel_type", if (channelType) 1 else 0)
        }

    /**
     * Read-only and comes from the account store, so it returns 0L whenever that store has no uid.
     */
    val loginUid: Long get() = userModel.get("user_account_login_uid", 0L)

    // The same region is stored as IP, OS and SIM region
    fun setRegion(region: String, country: String) {
        appConfig.put("key_ip_region", region)
        appConfig.put("key_os_region", region)
        appConfig.put("key_sim_region", region)
        // The country goes to the debug store, not appConfig, and getLocaleCountry reads it back
        // from there.
        store.put("locale_country", country)
    }

    fun getLocaleCountry(): String {
        // Returns "Default" when setRegion has never stored a country.
        return store.get("locale_country", "Default")
    }

    var debugHostHistory: List<String>
        get() = store.getList("debug_host_history", object : TypeToken<ArrayList<String>>() {})
        set(history) { store.put("debug_host_history", history) }

    var baseHost: String
        get() = appConfig.get("key_base_host", "")
        set(baseHost) { appConfig.put("key_base_host", baseHost) }
}
