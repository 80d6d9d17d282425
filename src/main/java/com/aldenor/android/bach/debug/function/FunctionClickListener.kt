package com.aldenor.android.bach.debug.function

/**
 * Told of a tapped row or a toggled switch of the debug menu; a switch's item already holds its
 * new state in value.
 */
interface FunctionClickListener {
    fun onFunctionClick(item: SettingItem)
}
