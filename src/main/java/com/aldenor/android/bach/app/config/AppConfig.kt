/*
 * Stores app-wide settings in a key-value store named "lava_app_config". The store is opened on
 * first use, and each setting has a getter and setter keyed by the private constants at the end of
 * the object. Most storage reads pass a default that is returned when the key is absent, and
 * region reads are lowercased. Three setters (IP region, player type and dark theme) do not
 * overwrite an existing value while the stored debuggable flag is true. Several flags live only in
 * memory fields and go back to their initial values when the process restarts.
 */
package com.aldenor.android.bach.app.config

import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.kv.Storage
import com.aldenor.android.common.storage.StorageFactory
import java.util.Locale

// The storage's contains, in the `key in storage` form used below.
private operator fun Storage.contains(key: String): Boolean = this.contains(key)

object AppConfig {

    // Returns the object itself, so `AppConfig.instance.x()` and `AppConfig.x()` reach the same
    // state.
    val instance: AppConfig
        get() = this

    // The store is created on the first persisted read or write, not when the object loads, and
    // every persisted getter and setter shares this one instance.
    private val storage: Storage by lazy {
        StorageFactory.create("lava_app_config", 0)
    }

    private var immersiveEnabled = true

    // Returns an empty string when no host has been stored.
    fun getBaseHost(): String {
        return storage.getValue(KEY_BASE_HOST, "")
    }

    // Falls back to the SIM country from AppUtil when nothing is stored. Both paths are lowercased
    // with Locale.US so the result does not depend on the device locale; for example, a stored
    // "BR" returns "br".
    fun getSimRegion(): String {
        return storage.getValue(KEY_SIM_REGION, AppUtil.simCountryIso2).toLowerCase(Locale.US)
    }

    // Uses the same pattern as getSimRegion, with the current locale's country as the fallback.
    fun getOsRegion(): String {
        return storage.getValue(KEY_OS_REGION, AppUtil.getLocale().country).toLowerCase(Locale.US)
    }

    // Nothing is stored for this value; it is read from the current locale on every call.
    fun getLanguage(): String {
        return AppUtil.getLocale().language.toLowerCase(Locale.US)
    }

    fun getIpRegion(): String {
        return storage.getValue(KEY_IP_REGION, "").toLowerCase(Locale.US)
    }

    // True only if the stored permission list has an entry exactly equal to "test". The comparison
    // is case-sensitive.
    fun hasTestPermission(): Boolean {
        return storage.getList(KEY_APP_PERMISSIONS).contains("test")
    }

    fun setIpRegion(region: String) {
        // While debuggable is true and a region is already stored, the call returns without
        // writing, so the earlier value wins. For example, with "jp" stored, setIpRegion("us")
        // leaves "jp".
        if (isDebuggable() && KEY_IP_REGION in storage) {
            return
        }
        storage.put(KEY_IP_REGION, region)
    }

    // Replaces the whole stored list rather than adding to it.
    fun setAppPermissions(permissions: List<String>) {
        storage.put(KEY_APP_PERMISSIONS, permissions)
    }

    // Returns false until set, so the write guards in the setters only take effect once this key
    // has been stored as true.
    fun isDebuggable(): Boolean {
        return storage.getValue(KEY_DEBUGGABLE, false)
    }

    fun getAbVersion(): String {
        return storage.getValue(KEY_AB_VERSION, "")
    }

    fun setAbVersion(version: String) {
        storage.put(KEY_AB_VERSION, version)
    }

    // the switch of pop
    fun isPopOpen(): Boolean {
        return storage.getValue(KEY_POP_OPEN, true)
    }
    fun setPopOpen(isOpen: Boolean) {
        storage.put(KEY_POP_OPEN, isOpen)
    }

    // support for download
    fun isDownloadPermission(): Boolean {
        return storage.getValue(KEY_DOWNLOAD_PERMISSION, true)
    }
    fun setDownloadPermission(isPermission: Boolean) {
        storage.put(KEY_DOWNLOAD_PERMISSION, isPermission)
    }

    fun isPopClosed(): Boolean {
        return storage.getValue(KEY_POP_CLOSED, false)
    }
    fun setPopClosed(isClosed: Boolean) {
        storage.put(KEY_POP_CLOSED, isClosed)
    }

    fun isVideoSwitchOn(): Boolean {
        return storage.getValue(KEY_VIDEO_SWICH_ON, true)
    }
    fun setVideoSwitchOn(isVideoSwitchOn: Boolean) {
        storage.put(KEY_VIDEO_SWICH_ON, isVideoSwitchOn)
    }

    fun isNavigateDiscovery(): Boolean {
        return storage.getValue(KEY_NAVIGATE_DISCOVERY, true)
    }
    fun setNavigateDiscovery(isNavigateDiscovery: Boolean) {
        storage.put(KEY_NAVIGATE_DISCOVERY, isNavigateDiscovery)
    }

    fun setLaunchImmersion(isLaunchImmersion: Boolean) {
        storage.put(KEY_LAUNCH_IMMERSION, isLaunchImmersion)
    }

    fun getPlayerType(): PlayerType {
        return PlayerType.Immersion
    }

    fun setPlayerType(playerType: Int) {
        // Uses the same guard as setIpRegion: while debuggable, an already stored player type is
        // kept.
        if (isDebuggable() && KEY_PLAYER_TYPE in storage) {
            return
        }
        storage.put(KEY_PLAYER_TYPE, playerType)
    }

    fun setChannelType(channelType: Int) {
        storage.put(KEY_CHANNEL_TYPE, channelType)
    }

    fun getChannelStatus(): ChannelStatus {
        return when (storage.getValue(KEY_CHANNEL_TYPE, 0)) {
            0 -> ChannelStatus.ENABLE
            else -> ChannelStatus.ENABLE
        }
    }

    fun isImmersiveEnabled() = immersiveEnabled

    fun release() {
    }

    fun setDarkTheme(isDarkTheme: Boolean) {
        // Uses the same debuggable guard, which keeps a dark theme value that is already stored.
        if (isDebuggable() && KEY_IS_DARKTHEME in storage) {
            return
        }
        storage.put(KEY_IS_DARKTHEME, isDarkTheme)
    }

    // in-memory only, not persisted
    private var runtimeFlag = false
    fun setRuntimeFlag(isEnable: Boolean) {
        runtimeFlag = isEnable
    }
    fun getRuntimeFlag(): Boolean {
        return runtimeFlag
    }

    // in-memory only, not persisted
    private var sessionFlag = false
    fun setSessionFlag(isEnable: Boolean) {
        sessionFlag = isEnable
    }
    fun getSessionFlag(): Boolean {
        return sessionFlag
    }

    // in-memory only, not persisted: unread messages at launch, and notifications switched off
    var cachedFlagOne = false
    var cachedFlagTwo = false

    fun getRnDebugUrl(): String {
        return storage.getValue(KEY_RN_DEBUG_URL, "")
    }

    fun setRnDebugUrl(url: String) {
        storage.put(KEY_RN_DEBUG_URL, url)
    }

    fun isRnDowngrade(): Boolean {
        return storage.getValue(KEY_RN_DOWNGRADE, false)
    }

    fun setLaunchTasteBuilder(isLaunchTasteBuilder: Boolean) {
        storage.put(KEY_LAUNCH_TASTE_BUILDER, isLaunchTasteBuilder)
    }

    fun isLaunchTasteBuilderEnabled(): Boolean {
        // An absent key counts as enabled. Once the key is written, the stored value is returned,
        // so setLaunchTasteBuilder(false) turns it off.
        return if (KEY_LAUNCH_TASTE_BUILDER !in storage) {
            true
        } else {
            storage.getValue(KEY_LAUNCH_TASTE_BUILDER, false)
        }
    }

    fun setTasteBuilderBoosted(isTasteBuilderBoosted: Boolean) {
        storage.put(KEY_TASTE_BUILDER_IS_BOOSTED, isTasteBuilderBoosted)
    }

    fun isTasteBuilderBoosted(): Boolean {
        // This has the opposite default from the launch flag: an absent key reads as not boosted.
        return if (KEY_TASTE_BUILDER_IS_BOOSTED in storage) {
            storage.getValue(KEY_TASTE_BUILDER_IS_BOOSTED, false)
        } else false
    }

    private const val KEY_BASE_HOST = "key_base_host"
    private const val KEY_DEBUGGABLE = "key_debuggable"
    private const val KEY_SIM_REGION = "key_sim_region"
    private const val KEY_OS_REGION = "key_os_region"
    private const val KEY_IP_REGION = "key_ip_region"
    private const val KEY_AB_VERSION = "key_ab_version"
    private const val KEY_APP_PERMISSIONS = "key_app_permisions"
    // Unlike the other keys, this one is visible outside the object.
    const val KEY_PLAYER_TYPE = "key_player_type"
    private const val KEY_POP_CLOSED = "key_pop_closed"
    private const val KEY_POP_OPEN = "key_pop_open"
    private const val KEY_DOWNLOAD_PERMISSION = "key_download_permission"
    private const val KEY_IS_DARKTHEME = "key_is_darktheme"
    private const val KEY_VIDEO_SWICH_ON = "key_video_switch_on"
    private const val KEY_NAVIGATE_DISCOVERY = "key_navigate_discovery"
    private const val KEY_LAUNCH_IMMERSION = "key_launch_immersion"
    private const val KEY_RN_DEBUG_URL = "key_rn_debug_url"
    private const val KEY_RN_DOWNGRADE = "key_rn_downgrade"
    private const val KEY_CHANNEL_TYPE = "key_channel_type"
    private const val KEY_LAUNCH_TASTE_BUILDER = "key_launch_taste_builder"
    private const val KEY_TASTE_BUILDER_IS_BOOSTED = "key_taste_builder_is_boosted"
}
