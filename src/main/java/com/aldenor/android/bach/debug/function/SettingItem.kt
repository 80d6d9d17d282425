/*
 * Describes one row of the debug settings list and builds the fixed set of rows from current
 * DebugSettings values. Each item carries a key, a string resource for its label, a type that
 * SettingAdapter uses as its view type, a default and a mutable value, which switch rows overwrite
 * when toggled. getDefaultItems builds a new list on each call, and the adapter shows the items in
 * that list order.
 */
package com.aldenor.android.bach.debug.function

import com.aldenor.android.bach.R
import com.aldenor.android.bach.debug.DebugSettings

class SettingItem(
        private val key: String,
        val label: Int,
        val type: Int,
        private val default: Any,
        var value: Any? = null
) {

    companion object {
        /**
         * No entry here uses type 3 or any other divider type, so this list yields only page and
         * switch rows. taste_builder has a Boolean default, but its type 14 makes it a page row,
         * and its null value shows as an empty subtitle.
         */
        fun getDefaultItems(): List<SettingItem> {
            return listOf(
                    SettingItem("host", R.string.setting_host, 1,
                            "https://api.musicservice.example/", DebugSettings.baseHost),
                    SettingItem("region", R.string.setting_region, 5,
                            "", DebugSettings.getLocaleCountry()),
                    SettingItem("base_info", R.string.setting_about_info, 4,
                            ""),
                    SettingItem("version", R.string.setting_version, 6,
                            ""),
                    SettingItem("debuggable", R.string.setting_debug_switch, 7,
                            false, DebugSettings.isDebuggable),
                    SettingItem("immersion_enable", R.string.setting_immersion_switch, 8,
                            false, DebugSettings.isPlayerType),
                    SettingItem("darktheme_enable", R.string.setting_darktheme_switch, 9,
                            false, DebugSettings.isDarkTheme),
                    SettingItem("channel_enable", R.string.setting_top_list_switch, 10,
                            false, DebugSettings.isChannelType),
                    SettingItem("related_enable", R.string.setting_related_switch, 11,
                            false, DebugSettings.isRelatedType),
                    SettingItem("clear_guide", R.string.setting_clear_guide, 12,
                            ""),
                    SettingItem("log", R.string.setting_logview, 2,
                            ""),
                    SettingItem("rn_downgrade", R.string.setting_rn_downgrade, 13,
                            false,DebugSettings.isRnDowngrade),
                    SettingItem("taste_builder", R.string.setting_taste_builder,
                            14,
                            false)
            )
        }


    }

}
