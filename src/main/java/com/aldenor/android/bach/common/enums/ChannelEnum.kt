package com.aldenor.android.bach.common.enums

/**
 * Channel names as the backend sends them; the constant names are the strings compared.
 */
enum class ChannelEnum {
    Global,
    User,
    Local,
    Collaborative
}
