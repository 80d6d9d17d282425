package com.aldenor.android.bach.push

/**
 * How a push message is shown, from its alert_type. Each value equals its ordinal, as MessageInfo
 * parcels the ordinal and reads it back through fromValue.
 */
enum class Style(val value: Int) {
    Notification(0),
    Dialog(1),
    None(2);

    companion object {
        fun fromValue(value: Int): Style = values().firstOrNull { it.value == value } ?: Notification
    }
}
