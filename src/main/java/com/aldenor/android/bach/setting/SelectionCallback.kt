/*
 * Callback that receives the chosen SettingItem.
 */
package com.aldenor.android.bach.setting

interface SelectionCallback {
    fun onSelected(settingItem: SettingItem)
}
