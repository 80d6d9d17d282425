/*
 * Describes one settings row: preference key, label string resource, a row type from the constants
 * below, a default, and the current value plus an optional extra.
 */
package com.aldenor.android.bach.setting

class SettingItem(val key: String, val label: Int, val type: Int, val defaultValue: Any, var value: Any? = null, var option: Any? = null) {

    companion object {

        val TYPE_CACHE = 1

        val TYPE_ENTRANCE = 2

        val TYPE_BOOLEAN = 3

         //退出登录
        val TYPE_LOGOUT = 4

         //音质
        val TYPE_QUALITY = 6

         //关于
        val TYPE_ABOUT = 7
    }
}
