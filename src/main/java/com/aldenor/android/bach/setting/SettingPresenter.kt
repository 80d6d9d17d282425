/*
 * Drives the settings screen by keeping an ordered list of SettingItem rows. It fills their values
 * from SettingModel, writes changes back and pushes the list to SettingsFragment. Rows with an
 * empty key and type 0 match none of the key or type checks here, so they are never loaded, saved
 * or refreshed. Cache sizes arrive asynchronously: buildLoadingDialog starts a refresh, and
 * oneEvent later copies the stored size into the cache row and redraws. Events are delivered only
 * between onCreate's register and onDestroy's unregister.
 */
package com.aldenor.android.bach.setting

import android.content.Context
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.setting.event.CacheEvent
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.arch.MvpView
import com.ss.android.messagebus.Subscriber
import com.ss.android.messagebus.ThreadMode

class SettingPresenter(
        context: Context,
        private val view: SettingsFragment) : BasePresenter<MvpView>(context) {
    private val settingModel = SettingModel(context)

    private val items = ArrayList<SettingItem>()

    init {
        items.add(SettingItem("", 0, 0, 0))
        items.add(SettingItem("play_on_mobile_network", R.string.play_on_mobile_network, SettingItem.TYPE_BOOLEAN, false))
        items.add(SettingItem("download_on_mobile_network", R.string.download_on_mobile_network, SettingItem.TYPE_BOOLEAN, false))

        items.add(SettingItem("", 0, 0, 0))
        items.add(SettingItem("", 0, 0, 0))
        items.add(SettingItem("", 0, 0, 0))

        // The row's value comes from getAudioQuality, which falls back to medium, so this default
        // of highest is not what is shown when nothing is stored.
        items.add(SettingItem("audio_quality", com.aldenor.android.bach.R.string.choose_audio_quality, SettingItem.TYPE_QUALITY, QUALITY.highest.name))
        items.add(SettingItem("", 0, 0, 0))
        // The option carries an R.id action id for this entrance row, and its empty key keeps it
        // out of loading and saving.
        items.add(SettingItem("", R.string.feed_back,SettingItem.TYPE_ENTRANCE, "", R.id.action_to_feedback))
        // "0 KB" is displayed until the first CacheEvent replaces it with the stored size.
        items.add(SettingItem("key_cache_size", R.string.clean_cache, SettingItem.TYPE_CACHE, "0 KB", "0 KB"))

        items.add(SettingItem("", 0, 0, 0))
        items.add(SettingItem("", R.string.setting_about, SettingItem.TYPE_ABOUT, ""))

        items.add(SettingItem("", 0, 0, 0))
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: Bundle?) {
        super.onCreate(savedInstanceState, persistentState)

        EventBusHelper.register(this)

        // Checked once per creation, so logging in or out afterwards does not change the rows.
        if (AccountManager.isLoggedIn()) {
            items.add(SettingItem("", 0, 0, 0))
            items.add(SettingItem("", 0, 0, 0))
            items.add(SettingItem("", R.string.logout,SettingItem.TYPE_LOGOUT, 0))
        }
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    /**
     * Reloads values for rows that have a key and returns the same live list rather than a copy.
     * The cache row is not set here; refreshCacheSize answers later through oneEvent.
     */
    fun buildLoadingDialog(): List<SettingItem> {
        items.forEach {
            if (it.key.isNotEmpty()) {
                when(it.type) {
                    SettingItem.TYPE_BOOLEAN -> it.value = settingModel.getBoolean(it.key, it.defaultValue as Boolean)
                    SettingItem.TYPE_CACHE -> settingModel.refreshCacheSize()
                    SettingItem.TYPE_QUALITY -> it.value = settingModel.getAudioQuality()
                }
            }
        }
        return items
    }

    /**
     * Dispatches on the runtime type of value. A null value saves nothing, and a QUALITY value
     * matches no branch, so the quality row is stored through setQuality instead.
     */
    fun saveItem(item: SettingItem) {
        val value = item.value ?: return
        if (value is String) {
            settingModel.setString(item.key, value)
        } else if (value is Int) {
            settingModel.setInt(item.key, value)
        } else if (value is Boolean) {
            // Besides being stored, this switch is handed to PlayerController at once, together
            // with setOnlyUseThisTime(false).
            if (item.key == "play_on_mobile_network") {
                PlayerController.setIsPlayOnMobileNetworkEnable(value)
                PlayerController.setOnlyUseThisTime(false)
            }
            settingModel.setBoolean(item.key, value)
        }
    }

    /**
     * Runs on the UI thread. Action 0 (clear) shows a failure toast or a success toast with the
     * cleared size, while action 1 (refresh) shows none. In both cases it copies key_cache_size,
     * written by SettingModel before posting, into the cache row.
     */
    @Subscriber(mode = ThreadMode.UI)
    fun oneEvent(event: CacheEvent) {
        view.hideLoading()

        if (event.action == 0) {
            if (event.errorCode != 0) {
                ToastUtil.showMessageRes(R.string.cache_clear_error)
            } else {
                ToastUtil.showMessage(getContext().getString(R.string.cache_clear_success, event.value))
            }
        }

        items.forEach {
            if (it.type == SettingItem.TYPE_CACHE) {
                it.value = settingModel.getString(it.key, "0KB")
            }
        }

        view.updateItems(items)
    }

    fun clearCache() {
        settingModel.clearCache()
    }

    /**
     * Saves first, then sets the row's value to the QUALITY itself, the same kind of value
     * buildLoadingDialog stores. It redraws and only then tells PlayerController.
     */
    fun setQuality(type: QUALITY){
        settingModel.setAudioQuality(type)
        items.forEach {
            if (it.type == SettingItem.TYPE_QUALITY) {
                it.value = type
            }
        }
        view.updateItems(items)
        PlayerController.setQuality(type)
    }
}
