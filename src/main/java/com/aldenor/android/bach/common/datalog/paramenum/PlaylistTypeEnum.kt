package com.aldenor.android.bach.common.datalog.paramenum

/**
 * Visibility of a playlist; the constant name is the logged value.
 */
enum class PlaylistTypeEnum {
    public_, private_
}
