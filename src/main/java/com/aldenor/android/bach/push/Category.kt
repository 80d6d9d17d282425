package com.aldenor.android.bach.push

/**
 * What a push message is about, from the message_type of its extra_str. None is dropped.
 */
enum class Category(val value: Int) {
    None(0),
    Notification(1),
    Ops(2),
    Update(3);

    companion object {
        fun fromValue(value: Int): Category = values().firstOrNull { it.value == value } ?: None
    }
}
